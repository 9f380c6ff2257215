/*
 * Supplies a permission's explanation text, which depends on whether it was permanently declined.
 */
package com.raltevik.pilot.components

interface PermissionTextProvider {
    fun getDescription(isPermanentDeclined: Boolean): String
}
