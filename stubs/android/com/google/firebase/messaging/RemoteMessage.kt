/*
 * Stand-in for a push message (the push service needs the maker's cloud project and Google Play
 * services, neither of which exists here); whoever delivers a message builds it.
 */
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>)
