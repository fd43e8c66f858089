package com.gushenge.core.config

/** The signed-in user; uid is empty when signed out. */
object UserSession {
    var uid = ""
}
