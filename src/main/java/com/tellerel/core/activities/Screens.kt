package com.tellerel.core.activities

// Screens that the pages open and that stand outside them: each opens, no more.

class MyCouponActivity : BaseActivity()

class LoginActivity : BaseActivity()

class PointsMallActivity : BaseActivity()

class NoticeActivity : BaseActivity()

class UserDataActivity : BaseActivity()

/** A circle, opened with its "id". */
class QuanziActivity : BaseActivity()
