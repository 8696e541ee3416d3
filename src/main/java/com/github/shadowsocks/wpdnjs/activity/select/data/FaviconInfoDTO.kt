package com.github.shadowsocks.wpdnjs.activity.select.data

/**
 * idx is only a constructor parameter and is not kept as a property.
 */
class FaviconInfoDTO(
    //DB idx
    idx: Int,
    //패키지네임
    val packageName: String?)
