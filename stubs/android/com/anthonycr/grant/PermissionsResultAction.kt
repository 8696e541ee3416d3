/*
 * Stand-in for a runtime-permission helper library that no registry serves: the action told the
 * outcome of a permission request.
 */
package com.anthonycr.grant

abstract class PermissionsResultAction {
    abstract fun onGranted()
    abstract fun onDenied(permission: String)
}
