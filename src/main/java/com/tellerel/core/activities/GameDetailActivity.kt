package com.tellerel.core.activities

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** A game's page, opened with its "gid". */
class GameDetailActivity : BaseActivity() {

    /** Turns the app bar's offset into a state and reports it only when it changes. */
    abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

        enum class State { EXPANDED, COLLAPSED, INTERMEDIATE }

        private var current: State? = null

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            val state = when {
                verticalOffset == 0 -> State.EXPANDED
                abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
                else -> State.INTERMEDIATE
            }
            if (state != current) {
                current = state
                onStateChanged(appBarLayout, state)
            }
        }

        abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
    }
}
