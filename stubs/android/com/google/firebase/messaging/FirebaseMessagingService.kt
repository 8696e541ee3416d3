/*
 * Stand-in for the push service's messaging service (the push service needs the maker's cloud
 * project and Google Play services, neither of which exists here): a Service whose
 * onMessageReceived the app overrides.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) { }

    override fun onBind(intent: Intent?): IBinder? = null
}
