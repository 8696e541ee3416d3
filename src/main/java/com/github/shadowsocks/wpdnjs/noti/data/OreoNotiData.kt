/*
 * Holds one Android notification channel's id, name and description, plus vibration, importance
 * and lockscreen visibility settings that other classes can read but only this class can set.
 * Equality, hashing and the text form use only the three constructor values.
 */
package com.github.shadowsocks.wpdnjs.noti.data

import android.app.Notification
import android.app.NotificationManager

class OreoNotiData (channelId :String
                    ,channelName:CharSequence
                    ,channelDescription:String) {

    val channelId = channelId
    val channelName = channelName
    val channelDescription = channelDescription
    var isChannelEnableVibrate:Boolean = false
        private set
    var channelImportance:Int = NotificationManager.IMPORTANCE_DEFAULT
        private set
    var channelLockscreenVisibility:Int = Notification.VISIBILITY_PUBLIC
        private set


    /**
     * Returns true for the same instance, or for another OreoNotiData with equal channelId,
     * channelName and channelDescription. The three settings never change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other){
            if (other is OreoNotiData){
                if (this.channelId != other.channelId)              return false
                else if(this.channelName != other.channelName)      return false
                else if(this.channelDescription != other.channelDescription)      return false
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Mixes the same three fields as equals with the 31 multiplier, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + channelName.hashCode()
        result = 31 * result + channelDescription.hashCode()
        return result
    }

    override fun toString(): String {
        return "OreoNotiData(channelId=$channelId, channelName=$channelName, channelDescription=$channelDescription)"
    }


}
