/*
 * Tracks live activities through lifecycle callbacks in one list, newest at the end. An activity
 * is added on create, moved to the end on resume and dropped on destroy. So currentActivity is the
 * most recently resumed activity still alive, or null when there is none.
 */
package com.lanvozo.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the open activities, newest last; ModuleApplication registers it. */
class ActivityPageManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    val currentActivity: Activity?
        get() = activities.lastOrNull()

    fun finishAllActivity() {
        // Iterates a copy so that removals made by onActivityDestroyed cannot disturb the loop.
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Only an activity already in the list is moved; resuming one that was never added does
        // not add it.
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityPageManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
