/*
 * Binding for the profile page. It looks up each view once at construction and exposes them as
 * fields for the fragment to fill and wire. Only tips and the face, head-frame and medal images
 * come from its variables: setting config or user marks it dirty, and the next rebind copies them.
 */
package com.tellerel.core.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gushenge.core.beans.UserCenter
import com.tellerel.core.R
import com.tellerel.core.views.GradientTextView

/** layout/frag_me_v3_1: the profile page. info1..info4 are the included info_item rows, each bound on its own. */
class MeFragmentV3Binding(root: View) : BaseBinding(root) {
    val revNav: RecyclerView = root.findViewById(R.id.revNav)
    val revGame: RecyclerView = root.findViewById(R.id.revGame)
    val lingame: LinearLayout = root.findViewById(R.id.lingame)
    val tvSign: TextView = root.findViewById(R.id.tvSign)
    val group1: LinearLayout = root.findViewById(R.id.group1)
    val tvExp: TextView = root.findViewById(R.id.tvExp)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val tvExp1: TextView = root.findViewById(R.id.tvExp1)
    val tvExp2: TextView = root.findViewById(R.id.tvExp2)
    val tvOpen: TextView = root.findViewById(R.id.tvOpen)
    val xunzhang: ImageView = root.findViewById(R.id.xunzhang)
    val tips: TextView = root.findViewById(R.id.tips)
    val header: ImageView = root.findViewById(R.id.header)
    val ivBg: ImageView = root.findViewById(R.id.ivBg)
    val vipCentreBtn: TextView = root.findViewById(R.id.vipCentreBtn)
    /**
     * Each id must resolve to an included row's root. BaseBinding tags that root, so each row is a
     * separate binding with its own title, info and rebinds, not driven by this one.
     */
    val info1 = InfoItemBinding(root.findViewById(R.id.info1))
    val info2 = InfoItemBinding(root.findViewById(R.id.info2))
    val info3 = InfoItemBinding(root.findViewById(R.id.info3))
    val info4 = InfoItemBinding(root.findViewById(R.id.info4))
    val noticeBtn: TextView = root.findViewById(R.id.noticeBtn)
    val settingsBtn: TextView = root.findViewById(R.id.settingsBtn)
    val userDataBtn: TextView = root.findViewById(R.id.userDataBtn)
    val nickname: GradientTextView = root.findViewById(R.id.nickname)
    val ivHasNotice: View = root.findViewById(R.id.ivHasNotice)
    val vipBtn: TextView = root.findViewById(R.id.vipBtn)

    var config: UserCenter.Config? by variable()

    var user: UserCenter.User? by variable()

    override fun bindViews() {
        // user is read once, while config is read directly for the single use below.
        val user = user
        // A null config or vip clears tips.
        tips.text = config?.vip
        loadImage(header, user?.face)
        // head_frame goes into ivBg and medal into xunzhang. A null or empty url clears that
        // image.
        loadImage(ivBg, user?.head_frame)
        loadImage(xunzhang, user?.medal)
    }
}
