// Stand-in for the RxPermissions library: working replacement over ContextCompat/ActivityCompat.
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable

class RxPermissions private constructor(private val host: () -> FragmentActivity) {
    constructor(activity: FragmentActivity) : this({ activity })
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    /** Emits true when every permission is granted; otherwise asks the system for the missing ones and emits false. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.fromCallable {
        val activity = host()
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        missing.isEmpty()
    }

    private companion object {
        const val REQUEST_CODE = 42
    }
}
