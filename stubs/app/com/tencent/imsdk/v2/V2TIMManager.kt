// Stand-in for Tencent IM's SDK (com.tencent.imsdk.v2): no IM service is rebuilt here. It keeps
// the self profile that it was given and answers onSuccess.
package com.tencent.imsdk.v2

class V2TIMUserFullInfo {
    var nickname: String? = null
    var faceUrl: String? = null
    var customInfo = HashMap<String, ByteArray>()
}

interface V2TIMCallback {
    fun onSuccess()
    fun onError(code: Int, desc: String?)
}

class V2TIMManager private constructor() {
    var selfInfo: V2TIMUserFullInfo? = null
        private set

    fun setSelfInfo(info: V2TIMUserFullInfo, callback: V2TIMCallback?) {
        selfInfo = info
        callback?.onSuccess()
    }

    companion object {
        private val instance = V2TIMManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
