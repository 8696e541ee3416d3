/*
 * Callback contract for a server list. It reports the adapter position whose modify button, delete
 * button or whole row was tapped.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.useradd.rv

interface UserAddVpnServerListClickListener {

    /**
     * Modify click
     * [selectedItemPosition]
     *
     */
    fun clickedUserAddModifyBtn(selectedItemPosition: Int)

    /**
     * Delete click
     * [selectedItemPosition]
     *
     */
    fun clickedUserAddDeleteBtn(selectedItemPosition : Int)

    /**
     * Item click
     * [selectedItemPosition]
     *
     */
    fun clickedItemPosition(selectedItemPosition: Int)
}
