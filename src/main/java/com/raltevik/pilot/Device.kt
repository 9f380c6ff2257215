package com.raltevik.pilot

import android.bluetooth.BluetoothDevice

// A device found by the Bluetooth search, with the signal strength (dBm) that the discovery reported.
data class Device(val bluetoothDevice: BluetoothDevice, val rssi: Short)
