/*
 * Lets a row's switch report a click with itself and its position.
 */
package com.github.shadowsocks.wpdnjs.activity.individual.rv

import android.view.View

interface IndividualAppListClickListener {
    fun clickedPosition(p_Switch: View, p_Position: Int)
}
