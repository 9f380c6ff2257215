/*
 * Gives PermissionDialog the Bluetooth-connect text: a pointer to settings once permanently
 * declined, otherwise the reason, which is showing the names of found devices.
 */
package com.raltevik.pilot.components

class BluetoothConnectPermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentDeclined: Boolean): String {
        return if (isPermanentDeclined) {
            "Похоже вы навсегда запретили приложению подключаться к устройствам Bluetooth. " +
                    "Вы можете зайти в настройки, чтобы выдать это разрешение."
        } else {
            "Приложению необходимо разрешение на подключение к устройствам Bluetooth, чтобы показать их названия."
        }
    }
}
