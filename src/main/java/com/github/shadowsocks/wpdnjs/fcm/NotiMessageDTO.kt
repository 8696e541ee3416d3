/*
 * Gson fills this push payload's fields by their JSON names. The private setters leave them
 * read-only to the rest of the code, so any field missing from the JSON stays null.
 */
package com.github.shadowsocks.wpdnjs.fcm

import com.google.gson.annotations.SerializedName

class NotiMessageDTO {
    @SerializedName("click_url")
    var click_url: String? = null
        private set

    @SerializedName("image_url")
    var image_url: String? = null
        private set

    @SerializedName("push_type")
    var push_type: String? = null
        private set

    @SerializedName("text")
    var text: String? = null
        private set

    @SerializedName("title")
    var title: String? = null
        private set
}
