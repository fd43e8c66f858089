package com.gushenge.core.requests

import com.gushenge.core.beans.UserCenter

object UserCenterRepository {
    /** The user centre; null when signed out or refused. */
    fun observeUserCenter(callback: (UserCenter?) -> Unit) =
        Http.get<UserCenter>("/user/center") { callback(it?.data) }

    /** Whether there is unread notice; false on failure. */
    fun observeNotice(callback: (Boolean) -> Unit) =
        Http.get<Boolean>("/user/notice") { callback(it?.data == true) }
}
