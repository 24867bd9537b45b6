package com.lanvozo.common.support

/**
 * Video and voice quick match are for male users. The sex of my latest profile decides; the login's
 * when the profile has none yet (0).
 */
object QuickMatchVisibilityPolicy {
    fun shouldShowModules(loginSex: Int, mySex: Int): Boolean = (if (mySex != 0) mySex else loginSex) == 1

    /** Without the quick-match entries, the remaining home entry takes the whole row. */
    fun shouldExpandRemainingHomeEntry(loginSex: Int, mySex: Int): Boolean = !shouldShowModules(loginSex, mySex)
}
