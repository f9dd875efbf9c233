/*
 * Tells whether a fragment, context or activity is gone by passing each check down, from the
 * fragment to its host activity and then to that activity's own state; a null at any step counts
 * as destroyed.
 */
package com.synevik.library

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

object ActivityStateChecker {

    fun isFragmentDestroyed(fragment: Fragment?): Boolean {
        return if (fragment == null) true else isContextDestroyed(fragment.activity)
    }

    fun isContextDestroyed(context: Context?): Boolean {
        if (context == null) {
            return true
        }
        if (context is AppCompatActivity) {
            return isActivityDestroyed(context)
        }
        return true
    }

    // Returns true once the activity is destroyed or finishing
    fun isActivityDestroyed(activity: AppCompatActivity?): Boolean {
        if (activity == null) {
            return true
        }
        // Below API 17 only isFinishing is checked, because && binds tighter than ||.
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed || activity.isFinishing
    }
}
