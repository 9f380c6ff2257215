/*
 * Gives PermissionDialog the Bluetooth-admin text: a pointer to settings once permanently
 * declined, otherwise the reason, which is device search on Android 11 and below.
 */
package com.raltevik.pilot.components

class BluetoothAdminPermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentDeclined: Boolean): String {
        return if (isPermanentDeclined) {
            "Похоже вы навсегда запретили приложению управлять Bluetooth. " +
                    "Вы можете зайти в настройки, чтобы выдать это разрешение."
        } else {
            "Приложению необходимо разрешение на управление Bluetooth для поиска устройств на Android 11 и ниже."
        }
    }
}
