package com.lanvozo.mine.ui

import com.lanvozo.common.support.myInfo

/** The sex-gated (female, sex 2) account, which gets the personal centre and the daily prompts. */
fun isFemaleUser(): Boolean = myInfo.sex == 2
