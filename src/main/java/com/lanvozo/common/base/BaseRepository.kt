package com.lanvozo.common.base

/** The base of objects that make backend requests outside a view model. */
open class BaseRepository
