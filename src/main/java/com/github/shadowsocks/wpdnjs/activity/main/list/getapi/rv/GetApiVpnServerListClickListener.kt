/*
 * Row callbacks by adapter position: row tap, delete button and modify button.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.getapi.rv

interface GetApiVpnServerListClickListener {
    fun clickedItemPosition(position: Int)
    fun clickedUserAddDeleteBtn(position: Int)
    fun clickedUserAddModifyBtn(position: Int)
}
