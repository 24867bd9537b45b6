/*
 * Horizontal row of text tabs linked both ways to a ViewPager: tapping a tab moves the pager, and
 * a page change in the pager restyles the tabs. currentTab holds the selected index.
 * updateTabSelection only records that index and restyles the tabs, while setCurrentTab also moves
 * the pager and notifies the listener.
 */
package com.lanvozo.common.widget.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lanvozo.common.widget.tablayout.listener.OnTabSelectListener

/** A row of tab titles over a ViewPager; the selected title is bold and red. */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var viewPager: ViewPager? = null
    private var listener: OnTabSelectListener? = null
    var currentTab = 0
        private set

    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        viewPager = vp
        removeAllViews()
        titles.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(36, 0, 36, 0)
                // Tapping the tab that is already selected reports a reselect and leaves the pager
                // alone.
                setOnClickListener { if (i == currentTab) listener?.onTabReselect(i) else setCurrentTab(i) }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateTabSelection(position)
        })
        // Styles the tabs for the page the pager already shows; for example, current item 2 marks
        // the third title as selected.
        updateTabSelection(vp.currentItem)
    }

    fun updateTabSelection(position: Int) {
        currentTab = position
        // Every child must be a TextView or the cast throws; a position with no tab at it leaves
        // all titles unselected.
        for (i in 0 until childCount) (getChildAt(i) as TextView).run {
            setTextColor(if (i == position) 0xFFFF2742.toInt() else 0xFF6A707B.toInt())
            typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    /** Selects a tab as a tap does: the pager follows and the listener hears of it. */
    fun setCurrentTab(position: Int) {
        updateTabSelection(position)
        // Moving the pager fires onPageSelected, which restyles the tabs again with the same
        // index.
        viewPager?.currentItem = position
        listener?.onTabSelect(position)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }
}
