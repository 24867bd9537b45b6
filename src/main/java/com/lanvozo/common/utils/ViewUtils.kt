/*
 * Stateless view helpers: loading a drawable by API level, consuming long presses on navigation
 * items so no hint appears, and converting dp or sp to pixels. Only the oldest-API drawable branch
 * shares state, a cached TypedValue guarded by sLock.
 */
package com.lanvozo.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

object ViewUtils {
    /**
     * Reused across calls, so sLock serializes access while getValue overwrites it.
     */
    private var sTempValue: TypedValue? = null
    private val sLock = Any()

    fun getDrawable(context: Context, id: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(id)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.resources.getDrawable(id)
        } else {
            // 先解析出资源实际指向的 id，再加载 Drawable
            val drawableRef: Int
            synchronized(sLock) {
                if (sTempValue == null) {
                    sTempValue = TypedValue()
                }
                // With resolve set to true, references are followed and resourceId holds the final
                // drawable id.
                context.resources.getValue(id, sTempValue, true)
                drawableRef = sTempValue!!.resourceId
            }
            context.resources.getDrawable(drawableRef)
        }
    }

    fun clearToast(bottomNavigationView: BottomNavigationView, ids: List<Int>) {
        // Child 0 is taken as the menu view, and ids[i] must name a view inside item i.
        val menuView = bottomNavigationView.getChildAt(0) as ViewGroup
        for (i in 0 until ids.size) {
            val iconView = menuView.getChildAt(i).findViewById<View>(ids[i])
            // Returning true consumes the long press, so no default long-press hint is shown.
            iconView.setOnLongClickListener {
                true
            }
        }
    }

    fun clearToast(tabLayout: TabLayout, itemSize: Int) {
        for (i in 0..itemSize) {
            tabLayout.getTabAt(i)?.customView?.setOnLongClickListener {
                true
            }
        }
    }

    /**
     * applyDimension multiplies by density and toInt truncates, so 3 dp at density 2.75 gives 8.25
     * and then 8.
     */
    fun pixelOfDp(c: Context, dp: Int): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                c.resources.displayMetrics
        ).toInt()
    }

    /**
     * The sp conversion also applies the user's font scale before the same truncation.
     */
    fun pixelOfScaled(c: Context, sp: Int): Int {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp.toFloat(),
                c.resources.displayMetrics
        ).toInt()
    }

}
