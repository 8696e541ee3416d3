package com.github.shadowsocks.wpdnjs.noti

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.bumptech.glide.Glide
import com.github.shadowsocks.wpdnjs.noti.data.OreoNotiData
import kr.one.vpn.android.R
import java.util.concurrent.ExecutionException

/**
 * 일반적인 notification 생성
 */
class NotificationController(val context: Context) {
    /**
     * 알림 표시 함수
     *
     * @param intent
     * @param icon
     * @param strTicker
     * @param strContentTitle
     * @param strContent
     */
    fun callNormal(intent: Intent, icon: Int, strTicker: String, strContentTitle: String, strContent: String) {

        var mManager: NotificationManager
        // The id is in the range 0..999. A post whose millis share the last three digits replaces
        // the earlier one, for example ...123 and ...1123.
        val notiId = (System.currentTimeMillis() % 1000).toInt()

        //set notification
        val builder = setNotificationBuilder(context, icon, strTicker, strContentTitle, strContent)

        //intent
        builder.setContentIntent(PendingIntent.getActivity(context, notiId,
                intent, PendingIntent.FLAG_ONE_SHOT))

        mManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mManager.notify(notiId, builder.build())
    }

    /**
     * 하단 사진이 추가된 알림 표시 함수
     *
     * @param intent
     * @param icon
     * @param strTicker
     * @param strContentTitle
     * @param strContent
     * @param strSummary
     * @param strImageUrl
     */
    fun callBigPicture(intent: Intent, icon: Int, strTicker: String, strContentTitle: String, strContent: String, strSummary: String, strImageUrl: String) {

        // Glide's blocking get() must not run on the main thread, so this work runs on a new
        // thread.
        Thread(Runnable {
            var mManager: NotificationManager
            var bigPicture: Bitmap? = null
            val notiId = (System.currentTimeMillis() % 1000).toInt()

            //set notification
            val builder = setNotificationBuilder(context, icon, strTicker, strContentTitle, strContent)

            //intent
            builder.setContentIntent(PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_ONE_SHOT))

            val bigStyle = Notification.BigPictureStyle()
            bigStyle.setBuilder(builder)
            bigStyle.setSummaryText(strSummary)
            try {
                // This blocks until a 720x350 px bitmap is loaded.
                bigPicture = Glide.with(context) // Activity or Fragment 또는 context
                        .load(strImageUrl)  //file, uri, url
                        .asBitmap()
                        .into(720, 350) // px, Target<Bitmap> 또는 ImageView 둘 다 허용
                        .get()
            } catch (e: InterruptedException) {
                // On failure bigPicture stays null and the notification is still posted without a
                // picture.
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }

            bigStyle.bigPicture(bigPicture)
            //NotificationManage setting
            mManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // bigStyle.build() builds the attached builder with this style applied.
            mManager.notify(notiId, bigStyle.build())
        }).start()


    }

    /**
     * notification builder
     *
     * @param context
     * @param icon
     * @param ticker
     * @param contentTitle
     * @param content
     * @return Notification Builder
     */
    private fun setNotificationBuilder(context: Context, icon: Int, ticker: String, contentTitle: String, content: String): Notification.Builder {
        var appName = context.resources.getString(R.string.app_name)
        // This runs on every notification. It returns null below API 26, and that value is only
        // used on the API 26+ branch.
        val channelId = NotificationUtil.createNotificationChannel(context, OreoNotiData(appName, appName, appName))

        val builder: Notification.Builder
        // The channel constructor exists only on API 26+. There, channel importance rather than
        // priority decides heads-up display.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)

        }

        builder.setSmallIcon(icon)

        builder.setTicker(ticker)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(contentTitle)
        builder.setContentText(content)
        builder.setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH) // 헤드업 알림 방식(사운드, 진동, 불빛)과 Notification.PRIORITY_HIGH 를 같이 설정
        builder.setAutoCancel(true)

        return builder
    }
}
