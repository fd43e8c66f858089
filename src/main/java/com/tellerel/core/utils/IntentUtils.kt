/*
 * Starts the class from activity with a plain intent carrying no extras.
 */
package com.tellerel.core.utils

import android.app.Activity
import android.content.Intent

object IntentUtils {

    fun startActivity(activity: Activity, cls: Class<*>) = activity.startActivity(Intent(activity, cls))
}
