/*
 * Maps layout ids to binding objects for DataBindingUtil. getLayoutId turns a root view's tag into
 * a layout id, and getDataBinder builds the matching binding over that single root view. Each
 * binding tags its root when it is constructed, so later bind or getBinding calls on that root
 * return the same instance. Roots made of several views and BR ids are not supported here and
 * always yield null.
 */
package androidx.databinding

import android.view.View
import com.tellerel.core.R
import com.tellerel.core.databinding.InfoItemBinding
import com.tellerel.core.databinding.ItemCouponBinding
import com.tellerel.core.databinding.ItemCouponItemBinding
import com.tellerel.core.databinding.ItemDynamicDiscuss3Binding
import com.tellerel.core.databinding.ItemDynamicDiscussBinding
import com.tellerel.core.databinding.ItemDynamicTopBinding
import com.tellerel.core.databinding.MeFragmentV3Binding

/** Hand-written stand-in for the generated mapper that DataBindingUtil instantiates. */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(
        component: DataBindingComponent?,
        view: View?,
        layoutId: Int
    ): ViewDataBinding? {
        // A null view yields null, so no binding is built over nothing.
        val root = view ?: return null
        // Each known layout id maps to exactly one binding class, and an unknown id gives null.
        return when (layoutId) {
            R.layout.item_dynamic_top -> ItemDynamicTopBinding(root)
            // The class names don't follow the layout names: item_dynamic_discuss2 builds
            // ItemDynamicDiscussBinding, and frag_me_v3_1 builds MeFragmentV3Binding.
            R.layout.item_dynamic_discuss2 -> ItemDynamicDiscussBinding(root)
            R.layout.item_dynamic_discuss3 -> ItemDynamicDiscuss3Binding(root)
            R.layout.item_coupon -> ItemCouponBinding(root)
            R.layout.item_coupon_item -> ItemCouponItemBinding(root)
            R.layout.frag_me_v3_1 -> MeFragmentV3Binding(root)
            R.layout.info_item -> InfoItemBinding(root)
            else -> null
        }
    }

    /**
     * No layout here has several root views, so this variant always returns null.
     */
    override fun getDataBinder(
        component: DataBindingComponent?,
        views: Array<View>?,
        layoutId: Int
    ): ViewDataBinding? = null

    /** "layout/<name>_0", the root tag of a binding layout, to that layout's id; else 0. */
    override fun getLayoutId(tag: String?): Int = when (tag) {
        "layout/item_dynamic_top_0" -> R.layout.item_dynamic_top
        "layout/item_dynamic_discuss2_0" -> R.layout.item_dynamic_discuss2
        "layout/item_dynamic_discuss3_0" -> R.layout.item_dynamic_discuss3
        "layout/item_coupon_0" -> R.layout.item_coupon
        "layout/item_coupon_item_0" -> R.layout.item_coupon_item
        "layout/frag_me_v3_1_0" -> R.layout.frag_me_v3_1
        "layout/info_item_0" -> R.layout.info_item
        else -> 0
    }

    /**
     * No BR ids are registered, so every id gives null.
     */
    override fun convertBrIdToString(id: Int): String? = null
}
