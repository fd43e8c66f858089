package com.tellerel.core.activities.settings

import com.tellerel.core.activities.BaseActivity

/** The settings screen that the Me page opens; no more. */
class SettingsV3Activity : BaseActivity()
