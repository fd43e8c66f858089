package com.tellerel.core.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import kotlin.properties.Delegates

/**
 * Shared part of the hand-written bindings: tags the root so DataBindingUtil.bind(root) returns
 * this instance, and keeps one dirty flag. Variables (see [variable]) call [markDirty]; the next frame (or
 * executePendingBindings) runs [bindViews].
 */
abstract class BaseBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {

    private var dirty = true

    init {
        setRootTag(root)
    }

    /** Shows the current variables on the views, as the layout expressions would. */
    protected abstract fun bindViews()

    /** A binding variable: setting it marks the binding dirty. */
    protected fun <T> variable() = Delegates.observable<T?>(null) { _, _, _ -> markDirty() }

    protected fun markDirty() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun executeBindings() {
        val own = synchronized(this) { dirty.also { dirty = false } }
        if (own) bindViews()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun invalidateAll() = markDirty()

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    protected companion object {
        /** Loads url into view; an empty url clears it, so a recycled row shows no stale image. */
        fun loadImage(view: ImageView, url: String?) {
            if (url.isNullOrEmpty()) {
                Glide.with(view).clear(view)
                view.setImageDrawable(null)
            } else {
                Glide.with(view).load(url).into(view)
            }
        }
    }
}
