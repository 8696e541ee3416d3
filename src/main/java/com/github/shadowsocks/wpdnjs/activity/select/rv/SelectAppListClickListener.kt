/*
 * Reports the adapter position of the list row the user tapped.
 */
package com.github.shadowsocks.wpdnjs.activity.select.rv

interface SelectAppListClickListener {
    fun clickedPosition(position: Int)
}
