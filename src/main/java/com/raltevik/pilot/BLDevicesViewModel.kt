/*
 * Keeps discovered devices and the selection in Compose snapshot state, so the screen recomposes
 * when either changes; addDevice keeps one entry per BluetoothDevice.
 */
package com.raltevik.pilot

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

// Holds the devices found so far and the one the user picked, so both survive a configuration change.
class BLDevicesViewModel : ViewModel() {
    val devices = mutableStateListOf<Device>()
    val selectedDevice = mutableStateOf<Device?>(null)

    // A device found again replaces its entry in place, with its new rssi.
    fun addDevice(device: Device) {
        // Matches on bluetoothDevice alone, since the whole Device would differ once rssi changes.
        val index = devices.indexOfFirst { it.bluetoothDevice == device.bluetoothDevice }
        if (index == -1) devices.add(device) else devices[index] = device
    }
}
