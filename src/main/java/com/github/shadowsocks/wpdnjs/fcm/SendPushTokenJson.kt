/*
 * Gson fills this server reply from its "msg", "code" and "isResult" keys. Two replies are equal
 * only when all three values match.
 */
package com.github.shadowsocks.wpdnjs.fcm

import com.google.gson.annotations.SerializedName

class SendPushTokenJson {
    @SerializedName("msg")
    private var msg: String? = null

    @SerializedName("code")
    private var code: String? = null

    @SerializedName("isResult")
    var isResult = false
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SendPushTokenJson) return false

        if (msg != other.msg) return false
        if (code != other.code) return false
        if (isResult != other.isResult) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with a multiplier of 31. A null string counts as 0 and isResult
        // counts as 1 or 0, so a reply with all defaults hashes to 0.
        var result = msg?.hashCode() ?: 0
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + (if (isResult) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SendPushTokenJson(msg=$msg, code=$code, isResult=$isResult)"
    }


}
