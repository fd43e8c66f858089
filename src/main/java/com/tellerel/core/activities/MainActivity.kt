/*
 * Hosts MeFragment1 in the window's content area.
 */
package com.tellerel.core.activities

import android.os.Bundle
import com.tellerel.core.fragments.v3.MeFragment1

/** The launcher: shows the Me page. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MeFragment1()).commit()
        }
    }
}
