package com.gushenge.core.beans

/** The server's answer: code 1 is success, any other code carries errmsg. */
class BaseResponse<T>(val code: Int, val data: T, val errmsg: String = "")
