/*
 * Stand-in for a loading-dialog library whose served version lacks the Builder the app calls: a
 * plain AlertDialog that shows the message while work runs.
 */
package dmax.dialog

import android.app.AlertDialog
import android.content.Context

class SpotsDialog {
    class Builder {
        private var context: Context? = null
        private var message: String? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun setMessage(message: String) = apply { this.message = message }

        fun build(): AlertDialog = AlertDialog.Builder(context).setMessage(message).setCancelable(false).create()
    }
}
