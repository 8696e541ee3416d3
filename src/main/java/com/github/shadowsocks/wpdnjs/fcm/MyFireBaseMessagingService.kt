/*
 * Receives Firebase Cloud Messaging pushes and turns them into a system notification.
 * onMessageReceived takes the "message" data entry and hands it to sendNotification.
 * sendNotification parses that entry as JSON into a NotiMessageDTO and chooses a plain or a
 * big-picture layout. The chosen builder makes an Intent for MainActivity that carries the click
 * URL, and passes it to NotificationController.
 */
package com.github.shadowsocks.wpdnjs.fcm

import android.content.Intent
import android.text.TextUtils
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.noti.NotificationController
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kr.one.vpn.android.R

class MyFireBaseMessagingService : FirebaseMessagingService() {
    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Both branches read the "message" data entry; a push without that key, such as one with no
     * data at all, posts nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Dlog.d("From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Dlog.d("Message data payload: " + remoteMessage.data)
            val messageBody = remoteMessage.data["message"] ?: return
            sendNotification(messageBody = messageBody)
        } else {
            val messageBody = remoteMessage.data["message"] ?: return
            sendNotification(messageBody = messageBody)
        }
    }

    private fun sendNotification(messageBody: String) {
        Dlog.e("messageBody : ${messageBody}")
        // The "message" entry must be a JSON object. The !! below throw if push_type, title, text
        // or click_url is missing. Only image_url may be absent.
        val dto = Gson().fromJson(messageBody, NotiMessageDTO::class.java)
        var push_type = dto.push_type!!
        val title = dto.title!!
        val text = dto.text!!
        val click_url = dto.click_url!!
        val image_url = dto.image_url

        // 이미지 주소가 없으면 일반 알림으로 보낸다
        if (TextUtils.isEmpty(image_url))
            push_type = "normal"

        // A push_type other than "normal" or "image", for example "video" with an image_url,
        // matches no branch, and no notification is posted.
        when (push_type) {
            "normal" -> {
                normalNotification(
                    click_url = click_url,
                    title = title,
                    text = text
                )
            }

            "image" -> {
                imageNotification(
                    image_url = image_url!!,
                    click_url = click_url,
                    title = title,
                    text = text
                )
            }
        }
    }

    private fun normalNotification(
        click_url: String,
        title: String,
        text: String
    ) {
        // SINGLE_TOP hands the intent to MainActivity's onNewIntent when that activity is already
        // on top. The activity reads the click URL from the "push_click_url" extra.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("push_click_url", click_url)

        NotificationController(applicationContext).callNormal(
            intent = intent,
            icon = R.mipmap.ic_launcher,
            strTicker = title,
            strContentTitle = title,
            strContent = text
        )
    }

    private fun imageNotification(
        image_url: String,
        click_url: String,
        title: String,
        text: String
    ) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("push_click_url", click_url)

        // The body text is used both as the content line and as the summary under the expanded
        // picture.
        NotificationController(applicationContext).callBigPicture(
            intent = intent,
            icon = R.mipmap.ic_launcher,
            strTicker = title,
            strContentTitle = title,
            strContent = text,
            strSummary = text,
            strImageUrl = image_url
        )
    }
}
