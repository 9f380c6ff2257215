/*
 * Shows a Bluetooth device search screen with a title over a list of devices held in
 * BLDevicesViewModel. In onCreate one receiver is registered for found devices and adapter state
 * changes, and the search permissions are requested when the content first composes. startSearch
 * starts discovery only when the adapter is on, every search permission is granted and no
 * discovery is already running. It is called after each permission result, on each adapter state
 * change and on each resume. Denied permissions are queued for PermissionsRequest, and
 * RequiredHardwareFeatures watches bluetoothEnabled to offer turning Bluetooth on or to finish the
 * activity.
 */
package com.raltevik.pilot

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Title(
    modifier: Modifier = Modifier
) {
    Text(
        text = "Поиск устройств",
        modifier = modifier,
        fontSize = 23.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}


@Composable
fun DiscoveredDevicesList(
    devicesViewModel: BLDevicesViewModel,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier,
    ) {
        // No key is passed, so rows are tracked by list position. Every row receives the same
        // selectedDevice.
        items(devicesViewModel.devices) { device ->
            DeviceItem(
                deviceInfo = device,
                selectedDevice = devicesViewModel.selectedDevice,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp)
            )
        }
    }
}

class MainActivity : ComponentActivity() {
    private val devicesViewModel: BLDevicesViewModel by viewModels()
    /**
     * Looked up on first use; the !! throws if the system returns no BluetoothManager.
     */
    private val bluetoothAdapter by lazy { getSystemService(BluetoothManager::class.java)!!.adapter }
    /**
     * Compose state, so the Bluetooth dialog recomposes when it changes. It is set from the
     * adapter in onCreate and then only by the receiver on state broadcasts.
     */
    private val bluetoothEnabled = mutableStateOf(false)
    /**
     * Denied permissions in the order they were reported. The result callback adds each permission
     * at most once, and dismissing removes the front entry.
     */
    private val visiblePermissionDialogQueue = mutableStateListOf<String>()

    // The permissions that a Bluetooth search needs on the running Android version.
    private val searchPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)

    /**
     * Handles only the two actions registered in onCreate, so any action other than a state change
     * is treated as a found device.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra counts as STATE_OFF. Only STATE_ON gives true, so a transitional
                // state such as turning on gives false until the next broadcast.
                bluetoothEnabled.value = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON
                startSearch()
                return
            }
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            // Its card shows the name, so a device without one is not listed.
            if (device.name != null) {
                // A found device with no RSSI extra gets Short.MIN_VALUE.
                devicesViewModel.addDevice(Device(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered until onDestroy, so state and found-device broadcasts are handled while
        // the activity is stopped too.
        registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND).apply { addAction(BluetoothAdapter.ACTION_STATE_CHANGED) })
        bluetoothEnabled.value = bluetoothAdapter.isEnabled
        setContent {
            MaterialTheme {
                // For example, on Android S or later with BLUETOOTH_SCAN denied and
                // BLUETOOTH_CONNECT granted, only BLUETOOTH_SCAN is queued. The following
                // startSearch then does nothing, because hasSearchPermissions fails.
                val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                    result.forEach { (permission, granted) ->
                        if (!granted && permission !in visiblePermissionDialogQueue) visiblePermissionDialogQueue.add(permission)
                    }
                    startSearch()
                }
                // The result is ignored; the resulting ACTION_STATE_CHANGED broadcast updates
                // bluetoothEnabled and restarts the search instead.
                val enableBluetoothLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
                // The Unit key runs this once, when the content enters composition.
                LaunchedEffect(Unit) { permissionLauncher.launch(searchPermissions) }
                Column {
                    Title(Modifier.fillMaxWidth())
                    DiscoveredDevicesList(devicesViewModel)
                }
                RequiredHardwareFeatures(
                    title = "Bluetooth выключен",
                    description = "Для поиска устройств необходимо включить Bluetooth.",
                    confirmButtonText = "Включить",
                    featureState = bluetoothEnabled,
                    requestFeature = { enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) },
                    onDismissRequest = { finish() }
                )
                // The queue is composed reversed, so its first entry lies on top.
                PermissionsRequest(visiblePermissionDialogQueue, { visiblePermissionDialogQueue.removeAt(0) }, this, permissionLauncher)
            }
        }
    }

    // Also runs on the return from the app's settings page.
    override fun onResume() {
        super.onResume()
        startSearch()
    }

    /**
     * True only when every entry of searchPermissions is granted; one denial makes it false.
     */
    private fun hasSearchPermissions() = searchPermissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    private fun startSearch() {
        // The isDiscovering check keeps the several callers from restarting a discovery that is
        // already running.
        if (bluetoothAdapter.isEnabled && hasSearchPermissions() && !bluetoothAdapter.isDiscovering) bluetoothAdapter.startDiscovery()
    }

    override fun onDestroy() {
        // Guarded by the same permission check that startSearch uses before starting discovery.
        if (hasSearchPermissions()) bluetoothAdapter.cancelDiscovery()
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
