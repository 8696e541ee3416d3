/*
 * Stand-in for a runtime-permission helper library that no registry serves: asks the platform for
 * what is not granted yet, keeps the action, and tells it the outcome once the activity hands the
 * result on.
 */
package com.anthonycr.grant

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager private constructor() {
    private val pendingActions = mutableListOf<PermissionsResultAction>()

    fun requestPermissionsIfNecessaryForResult(activity: Activity, permissions: Array<String>, action: PermissionsResultAction) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return action.onGranted()
        pendingActions.add(action)
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun notifyPermissionsChange(permissions: Array<out String>, grantResults: IntArray) {
        val actions = pendingActions.toList()
        pendingActions.clear()
        val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        for (action in actions) {
            if (denied == null) action.onGranted() else action.onDenied(permissions[denied])
        }
    }

    companion object {
        private const val REQUEST_CODE = 1
        private val instance = PermissionsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
