/*
 * Builds and registers a notification channel from an OreoNotiData on Android O and later,
 * returning its id for Notification.Builder; on older versions it registers nothing and returns
 * null.
 */
package com.github.shadowsocks.wpdnjs.noti

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.github.shadowsocks.wpdnjs.noti.data.OreoNotiData

object NotificationUtil {

    fun createNotificationChannel(context: Context, oreoNotiData: OreoNotiData) : String? {

        // Stays null below API 26, where channels do not exist and callers build notifications
        // without an id.
        var id : String? = null
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = oreoNotiData.channelId
            // Typed as CharSequence because the NotificationChannel constructor takes the name in
            // that type.
            val name: CharSequence = oreoNotiData.channelName
            val description = oreoNotiData.channelDescription
            val importance = oreoNotiData.channelImportance
            val enableVibrate = oreoNotiData.isChannelEnableVibrate
            val visibility = oreoNotiData.channelLockscreenVisibility

            val channel = NotificationChannel(id, name, importance)
            channel.description = description
            channel.enableVibration(enableVibrate)
            channel.lockscreenVisibility = visibility

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        return id
    }
}
