// Stand-in for GSYVideoPlayer's manager: no video player is rebuilt here, so no video plays and
// none is ever full-screen.
package com.shuyu.gsyvideoplayer

import android.content.Context

object GSYVideoManager {
    @JvmStatic
    fun isFullState(context: Context) = false

    @JvmStatic
    fun backFromWindowFull(context: Context) = false

    @JvmStatic
    fun onPause() {
    }

    @JvmStatic
    fun releaseAllVideos() {
    }
}
