package com.github.shadowsocks

import android.content.DialogInterface

/**
 * Stateless singleton, so one instance can serve any dialog needing a no-op button.
 */
object LongClickFaviconActionListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // No action; the dialog just closes.
    }
}
