/*
 * Holds one row of the app list: the app's icon, package name, display name, and whether its
 * switch is on, which is the only field that can change.
 */
package com.github.shadowsocks.wpdnjs.activity.individual.data

import android.graphics.drawable.Drawable

class IndividualAppListRvDTO : Comparable<IndividualAppListRvDTO> {

    val appIcon:Drawable
    val packageName:String
    val appName:String
    var isSelectIndividual:Boolean

    constructor(
        appIcon: Drawable,
        packageName: String,
        appName: String,
        isSelectIndividual: Boolean
    ) {
        this.appIcon = appIcon
        this.packageName = packageName
        this.appName = appName
        this.isSelectIndividual = isSelectIndividual
    }

    /**
     * Rows sort by appName alone, case-sensitively, through String.compareTo, so two apps with the
     * same name compare equal even when their package names differ.
     */
    override fun compareTo(individualAppListRvDTO: IndividualAppListRvDTO): Int {
        return appName.compareTo(individualAppListRvDTO.appName)
    }
}
