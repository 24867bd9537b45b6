package com.lanvozo.home.params

/** An age range a list asks for. */
data class AgeQuery(val startAge: Int, val endAge: Int)
