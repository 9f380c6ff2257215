/*
 * Gives PermissionDialog the Bluetooth-scan text: a pointer to settings once permanently declined,
 * otherwise the reason, which is finding nearby Bluetooth devices.
 */
package com.raltevik.pilot.components

class BluetoothScanPermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentDeclined: Boolean): String {
        return if (isPermanentDeclined) {
            "Похоже вы навсегда запретили приложению искать устройства Bluetooth. " +
                    "Вы можете зайти в настройки, чтобы выдать это разрешение."
        } else {
            "Приложению необходимо разрешение на поиск устройств Bluetooth поблизости."
        }
    }
}
