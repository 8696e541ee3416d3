/*
 * Stand-in for the push service's instance id (the push service needs the maker's cloud project
 * and Google Play services, neither of which exists here): a token made on the device once, kept in
 * its preferences, and handed out on the main thread on every call.
 */
package com.google.firebase.iid

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult>
        get() {
            val preferences = ActivityThread.currentApplication().getSharedPreferences("instance_id", 0)
            val token = preferences.getString("token", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
            return Tasks.forResult(InstanceIdResult(token))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
