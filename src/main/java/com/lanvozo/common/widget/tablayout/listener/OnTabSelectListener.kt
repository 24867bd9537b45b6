/*
 * Callbacks for a newly selected tab and for a tap on the tab already selected.
 */
package com.lanvozo.common.widget.tablayout.listener

interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
