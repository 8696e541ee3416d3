/*
 * Stand-in for the push service's instance-id result (the push service needs the maker's cloud
 * project and Google Play services, neither of which exists here).
 */
package com.google.firebase.iid

class InstanceIdResult(val token: String)
