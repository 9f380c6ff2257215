/*
 * Supplies Russian text for a location permission prompt, explaining that location is needed for
 * Bluetooth on Android 11 and below. Once the permission is permanently declined, it directs the
 * user to settings instead.
 */
package com.raltevik.pilot.components

class LocationPermissionTextProvider: PermissionTextProvider {
    override fun getDescription(isPermanentDeclined: Boolean): String {
        return if (isPermanentDeclined) {
            "Похоже вы навсегда запретили приложению доступ к геолокации. " +
                    "Вы можете зайти в настройки, чтобы выдать это разрешение."
        } else {
            "Приложению необходимо разрешение для определения местоположения для работы с Bluetooth на устройствах с Android 11 и ниже."
        }
    }
}
