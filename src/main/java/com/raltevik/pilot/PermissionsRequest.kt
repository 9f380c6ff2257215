package com.raltevik.pilot

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.raltevik.pilot.components.BluetoothAdminPermissionTextProvider
import com.raltevik.pilot.components.BluetoothConnectPermissionTextProvider
import com.raltevik.pilot.components.BluetoothScanPermissionTextProvider
import com.raltevik.pilot.components.LocationPermissionTextProvider
import com.raltevik.pilot.components.PermissionDialog
import com.raltevik.pilot.components.PermissionTextProvider

// Shows a permission dialog for each pending runtime permission request
@Composable
fun PermissionsRequest(
    visiblePermissionDialogQueue: SnapshotStateList<String>, // A queue holding the visible permission dialogs
    dismissCurrentDialog: () -> Unit,
    activity: Activity,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) {
    // Iterate over the reversed visiblePermissionDialogQueue and show a dialog for each permission
    // The queue is walked in reverse, so for a queue of [location, scan] the location
    // dialog is composed after the scan one.
    visiblePermissionDialogQueue.reversed().forEach { permission ->
        val permissionTextProvider: PermissionTextProvider = when (permission) {
            // Only these four permissions get a dialog; any other queued string is skipped and
            // stays in the queue, since nothing here removes it.
            Manifest.permission.ACCESS_FINE_LOCATION -> LocationPermissionTextProvider() // Text provider for location permission
            Manifest.permission.BLUETOOTH_CONNECT -> BluetoothConnectPermissionTextProvider() // Text provider for Bluetooth connect permission
            Manifest.permission.BLUETOOTH_ADMIN -> BluetoothAdminPermissionTextProvider() // Text provider for Bluetooth admin permission
            Manifest.permission.BLUETOOTH_SCAN -> BluetoothScanPermissionTextProvider() // Text provider for Bluetooth scan permission
            else -> return@forEach // Skip unsupported permissions
        }

        // Display a permission dialog using the PermissionDialog composable
        PermissionDialog(
            permissionTextProvider = permissionTextProvider,
            // shouldShowRequestPermissionRationale also returns false before a permission was ever
            // requested, so that case counts as permanently declined too.
            isPermanentlyDeclined = !activity.shouldShowRequestPermissionRationale(
                permission
            ),
            // Dismiss and settings callbacks clear the dialog only once the permission is granted;
            // OK always clears it, then requests just that one permission.
            onDismiss = {
                if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    dismissCurrentDialog()
            }, // Dismiss the permission dialog once the permission is granted
            onOkClick = {
                dismissCurrentDialog() // Dismiss the current dialog
                permissionLauncher.launch(
                    arrayOf(permission)
                )
            },
            onGoToAppSettingsClick = {
                if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    dismissCurrentDialog()
            }, // Handle "Go to App Settings" button click
            openAppSettings = {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null)
                    )
                )
            }
        )
    }
}
