/*
 * Decodes Base64 text with the default flags and reads the resulting bytes as UTF-8.
 */
package com.github.shadowsocks.wpdnjs.comm

import android.util.Base64

class Base64Util {
    fun decode(text: String): String = Base64.decode(text, Base64.DEFAULT).toString(Charsets.UTF_8)
}
