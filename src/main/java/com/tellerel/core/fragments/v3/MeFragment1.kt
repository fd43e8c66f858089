/*
 * Renders the signed-in user's profile page. Each time the fragment resumes or its hidden state
 * changes, loadUserInfo asks UserCenterRepository for user centre data. When the data arrives, it
 * fills the data-bound layout, pushes nickname, avatar and custom fields to the Tencent IM
 * profile, and builds the nav and circle grids. A null result opens the login screen instead. The
 * vip and huiyuanUrl fields carry values from that callback to the membership buttons wired once
 * in onViewCreated, so those buttons act on whatever the latest load stored.
 */
package com.tellerel.core.fragments.v3

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gushenge.atools.util.CircleImageUtils
import com.gushenge.core.ToastUtils
import com.gushenge.core.beans.Nav
import com.gushenge.core.beans.UserCenter
import com.gushenge.core.config.AppConfig
import com.gushenge.core.config.UserSession
import com.gushenge.core.net.WebUrls
import com.gushenge.core.requests.UserCenterRepository
import com.tellerel.core.R
import com.tellerel.core.activities.BrowserActivity
import com.tellerel.core.activities.LoginActivity
import com.tellerel.core.activities.MyCouponActivity
import com.tellerel.core.activities.NoticeActivity
import com.tellerel.core.activities.PointsMallActivity
import com.tellerel.core.activities.UserDataActivity
import com.tellerel.core.activities.settings.SettingsV3Activity
import com.tellerel.core.activities.v3.SignActivity
import com.tellerel.core.activities.v3.VipCentreActivity
import com.tellerel.core.adapters.NavAdapter
import com.tellerel.core.databinding.InfoItemBinding
import com.tellerel.core.databinding.MeFragmentV3Binding
import com.tellerel.core.fragments.BaseFragment
import com.tellerel.core.utils.AppUtils
import com.tellerel.core.utils.ImageUtils
import com.tellerel.core.utils.ViewUtils
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class MeFragment1 : BaseFragment() {
    /**
     * Set in onCreateView; every other method reads it, so none of them may run before the view
     * exists.
     */
    private lateinit var binding: MeFragmentV3Binding
    /**
     * Copied from the last loaded user and stays 0 until a load succeeds, so the membership
     * buttons treat an unloaded page as a non-member.
     */
    private var vip = 0
    /**
     * Membership page address from the loaded config; while it is still empty, the membership
     * buttons only show a toast.
     */
    private var huiyuanUrl = ""
    /**
     * Rebuilt on every load and then copied into the IM profile; values are byte arrays because
     * the IM custom info map holds ByteArray values.
     */
    var customInfo = hashMapOf<String, ByteArray>()

    /**
     * Lays the nav entries out four per row; both scroll directions are turned off, so the grid
     * itself never scrolls.
     */
    private fun setupNavList(b: MeFragmentV3Binding, nav: ArrayList<Nav>) {
        b.revNav.layoutManager =
            object : GridLayoutManager(requireContext(), 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
        b.revNav.adapter = NavAdapter(R.layout.item_frag_me_function, nav)
    }

    /**
     * Uses the same four-column, non-scrolling grid as setupNavList, for the circle list; an empty
     * list hides the lingame section and any other list shows it.
     */
    private fun setupGameList(
        b: MeFragmentV3Binding,
        list: ArrayList<UserCenter.QuanziList>
    ) {
        if (list.isEmpty()) {
            b.lingame.visibility = View.GONE
        } else {
            b.lingame.visibility = View.VISIBLE
        }
        b.revGame.layoutManager =
            object : GridLayoutManager(requireContext(), 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
        b.revGame.adapter = QuanziAdapter(R.layout.item_frag_me_quanzi, list)
    }

    private fun setInfoItem(item: InfoItemBinding, title: String, info: String) {
        item.title = title
        item.info = info
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching to the container; the returned root is attached by the
        // fragment machinery.
        binding = DataBindingUtil.inflate(inflater, R.layout.frag_me_v3_1, container, false)
        return binding.root
    }
    
    /**
     * Reloads on every visibility change, both when the fragment is shown and when it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadUserInfo()
    }
    
    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    /**
     * Wires the membership buttons once; the listeners that depend on loaded data are set later,
     * inside loadUserInfo.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    /**
     * Registers a callback with UserCenterRepository, and everything below runs inside it once per
     * delivered result. A null user opens the login screen. For null and non-null users alike, the
     * callback then registers a notice observer that shows ivHasNotice only when hasNotice is
     * true.
     */
    fun loadUserInfo() {
        UserCenterRepository.observeUserCenter { user ->
            if (user == null) {
                requireActivity().startActivity<LoginActivity>()
            } else {
                huiyuanUrl = user.config.huiyuan_url
                vip = user.user.vip

                // IM Info
                val v2TUserInfo = V2TIMUserFullInfo()
                v2TUserInfo.nickname = user.user.user_name
                v2TUserInfo.faceUrl = user.user.face
                // Cleared first so that a key written by an earlier load, such as color, does not
                // survive into this one.
                customInfo.clear()
                var colorGroup = ""
                // Joins the color list with commas, e.g. ["#FF0000", "#00FF00"] becomes
                // "#FF0000,#00FF00". If this throws, onFailure writes the same keys except color,
                // so the IM profile then carries no color entry.
                runCatching {
                    user.user.color.forEach {
                        colorGroup = if (colorGroup.isNotEmpty()) {
                            "$colorGroup,$it"
                        } else {
                            it
                        }
                    }
                }.onSuccess {
                    customInfo["color"] = colorGroup.toByteArray()
                    customInfo["medal"] = user.user.medal.toByteArray()
                    customInfo["headf"] = user.user.head_frame.toByteArray()

                    customInfo["vip"] = user.user.vip.toString().toByteArray()
                    customInfo["vipimg"] = user.user.vip_img.toByteArray()
                }.onFailure {
                    customInfo["medal"] = user.user.medal.toByteArray()
                    customInfo["headf"] = user.user.head_frame.toByteArray()

                    customInfo["vip"] = user.user.vip.toString().toByteArray()
                    customInfo["vipimg"] = user.user.vip_img.toByteArray()
                }
                // Merges the prepared keys into the IM object's own customInfo map before sending
                // it.
                v2TUserInfo.customInfo.putAll(customInfo)
                // The outcome of the IM profile update is not acted on; success and error both
                // leave the page unchanged.
                V2TIMManager.getInstance().setSelfInfo(v2TUserInfo, object : V2TIMCallback {
                    override fun onSuccess() {
                    }

                    override fun onError(code: Int, desc: String?) {
                    }
                })

                // Bind Data
                binding.config = user.config
                // Data binding takes config and user here, while the views below are set by hand
                // from the same objects.
                binding.user = user.user

                val m = binding // Shortcut

                // Sign Status
                if (!AppUtils.isLogin()) {
                    // The sign button appears only when AppUtils reports a login.
                    ViewUtils.setVisible(m.tvSign, false)
                } else {
                    ViewUtils.setVisible(m.tvSign, true)
                }
                // An is_qiandao of 0 keeps the button enabled, styled with bg_sign and opening
                // SignActivity after the login check. Any other value disables it and applies the
                // signed style.
                if (user.user.is_qiandao == 0) {
                    m.tvSign.text = "签到"
                    m.tvSign.setOnClickListener {
                        if (AppUtils.checkLogin(this)) {
                            requireActivity().startActivity<SignActivity>()
                        }
                    }
                    m.tvSign.setTextColor(Color.parseColor("#444444"))
                    m.tvSign.backgroundResource = R.drawable.bg_sign
                    m.tvSign.isEnabled = true
                } else {
                    m.tvSign.text = "已签到"
                    m.tvSign.isEnabled = false
                    m.tvSign.setTextColor(Color.parseColor("#EEC46F"))
                    m.tvSign.backgroundResource = R.drawable.bg_signed
                }

                // VIP Logic
                if (user.user.vip == 0) {
                    // Not VIP
                    ViewUtils.setVisible(m.group1, false)
                    // A vip of 0 shows the open-membership button and hides group1, the medal and
                    // the tips. A nonzero vip does the reverse and also fills the experience row.
                    ViewUtils.setVisible(m.tvOpen, true)
                    ViewUtils.setVisible(m.xunzhang, false)
                    ViewUtils.setVisible(m.tips, false)
                } else {
                    // VIP
                    ViewUtils.setVisible(m.group1, true)
                    ViewUtils.setVisible(m.tvOpen, false)
                    ViewUtils.setVisible(m.xunzhang, true)
                    ViewUtils.setVisible(m.tips, true)

                    // Progress logic
                    try {
                        // Example: exp "30" and last_exp "120" give a remaining value of 90 and
                        // progress 30*100/120 = 25 by integer division. A non-numeric value or a
                        // last_exp of "0" throws; the exception is swallowed, and the text and bar
                        // keep their earlier content.
                        m.tvExp.text = "当前VIP值：${user.config.exp}，距离下一级剩余:${(user.config.last_exp.toInt() - user.config.exp.toInt())}"
                        m.progress.setProgress(user.config.exp.toInt() * 100 / user.config.last_exp.toInt())
                    } catch (e: Throwable) {
                    }
                    // These lines sit outside the try, so they are set even when the progress
                    // calculation fails.
                    m.tvExp1.text = "当前${user.config.vip}"
                    m.tvExp2.text = user.config.last_vip
                }

                // Head Frame
                if (user.user.head_frame.isNullOrEmpty()) {
                    // Both branches load the header the same way at 62 dp; only a non-empty
                    // head_frame makes ivBg visible, and an empty one hides it again.
                    CircleImageUtils.loadImage(m.header, ImageUtils.dpToPx(this, 62))
                    CircleImageUtils.loadBorder(m.header, ImageUtils.dpToPx(this, 62))
                    ViewUtils.setVisible(m.ivBg, false)
                } else {
                    CircleImageUtils.loadImage(m.header, ImageUtils.dpToPx(this, 62))
                    CircleImageUtils.loadBorder(m.header, ImageUtils.dpToPx(this, 62))
                    ViewUtils.setVisible(m.ivBg, true)
                }

                // Listeners set in this callback are reassigned on every load, replacing the
                // previous ones rather than stacking.
                m.vipCentreBtn.setOnClickListener {
                    VipCentreActivity.start(requireActivity())
                }

                // Info items
                setInfoItem(m.info1, "卡券", user.user.coupon)
                // Coupon and points items open their pages without a login check, unlike the coin
                // item below.
                m.info1.root.setOnClickListener { requireActivity().startActivity<MyCouponActivity>() }
                setInfoItem(m.info2, getString(R.string.pointText), user.user.point)
                m.info2.root.setOnClickListener { requireActivity().startActivity<PointsMallActivity>() }
                setInfoItem(m.info3, getString(R.string.yuyue), user.user.yuyue)
                setInfoItem(m.info4, getString(R.string.ptb), user.user.coin)

                // The recharge URL carries the uid, a timestamp and AppUtils.sign of the uid as
                // query parameters. It opens in BrowserActivity only after the login check passes.
                m.info4.root.setOnClickListener {
                    if (AppUtils.checkLogin(this)) requireActivity().startActivity<BrowserActivity>(
                        AppConfig.titleKey() to getString(R.string.ptbRecharge),
                        AppConfig.urlKey() to WebUrls.baseUrl() + "/?ct=coin&uid=${UserSession.uid}&t=${AppUtils.timestamp()}&sign=${AppUtils.sign(UserSession.uid)}"
                    )
                }

                // Buttons
                m.noticeBtn.setOnClickListener {
                    if (AppUtils.checkLogin(this)) requireActivity().startActivity<NoticeActivity>()
                }

                m.settingsBtn.setOnClickListener {
                    requireActivity().startActivity<SettingsV3Activity>()
                }
                m.header.setOnClickListener {
                    if (AppUtils.checkLogin(this)) {
                        requireActivity().startActivity<UserDataActivity>()
                    }
                }
                m.userDataBtn.setOnClickListener {
                    if (AppUtils.checkLogin(this)) {
                        requireActivity().startActivity<UserDataActivity>()
                    }
                }

                // Nickname and Color
                val color = user.user.color
                // A null or empty color list clears the gradient and keeps the default text color,
                // while a single entry becomes a solid text color.
                if (color.isNullOrEmpty()) {
                    m.nickname.setGradient(false, null)
                    m.nickname.text = user.user.user_name
                } else if (color.size == 1) {
                    m.nickname.text = user.user.user_name
                    m.nickname.setGradient(false, null)
                    m.nickname.setTextColor(Color.parseColor(color[0]))
                } else {
                    // With two or more entries, each string is parsed in order into the gradient
                    // array, and color[0] also becomes the plain text color.
                    val colors = IntArray(color.size)
                    color.forEachIndexed { i, s ->
                        colors[i] = Color.parseColor(s)
                    }
                    m.nickname.setTextColor(Color.parseColor(color[0]))
                    m.nickname.text = user.user.user_name
                    m.nickname.setGradient(true, colors)
                }

                // Functions
                setupNavList(m, user.nav)
                // Both grids get fresh layout managers and adapters on each load, built from the
                // latest lists.
                setupGameList(m, user.quanzi.lists)
            }

            // Notice
            UserCenterRepository.observeNotice { hasNotice ->
                binding.ivHasNotice.visibility = if (hasNotice) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * tvOpen and vipBtn share one rule: after the login check, only a non-member (vip 0) is sent
     * to huiyuanUrl in BrowserActivity with an empty title. An empty URL shows a toast instead.
     */
    fun setupClickListeners() {
        binding.tvOpen.setOnClickListener {
            if (AppUtils.checkLogin(this) && vip == 0) {
                if (huiyuanUrl.isEmpty()) {
                    ToastUtils.show("未配置链接")
                    return@setOnClickListener
                }
                requireActivity().startActivity<BrowserActivity>(
                    AppConfig.titleKey() to "",
                    AppConfig.urlKey() to huiyuanUrl
                )
            }
        }
        
        binding.vipBtn.setOnClickListener {
            if (AppUtils.checkLogin(this) && vip == 0) {
                if (huiyuanUrl.isEmpty()) {
                    ToastUtils.show("未配置链接")
                    return@setOnClickListener
                }
                requireActivity().startActivity<BrowserActivity>(
                    AppConfig.titleKey() to "",
                    AppConfig.urlKey() to huiyuanUrl
                )
            }
        }
    }

    /**
     * Binds each circle entry's name and Glide-loaded icon, and opens the entry by id through
     * AppUtils.openQuanzi on tap.
     */
    private inner class QuanziAdapter(layoutResId: Int, data: ArrayList<UserCenter.QuanziList>) :
        BaseQuickAdapter<UserCenter.QuanziList, BaseViewHolder>(
            layoutResId,
            data
        ) {
        override fun convert(
            helper: BaseViewHolder,
            item: UserCenter.QuanziList
        ) {
            helper.setText(R.id.tvTitle, item.name)
            Glide.with(context).load(item.icon)
                .into(helper.getView<ImageView>(R.id.ivIcon))
            helper.itemView.setOnClickListener {
                AppUtils.openQuanzi(context, item.id)
            }
        }
    }
}
