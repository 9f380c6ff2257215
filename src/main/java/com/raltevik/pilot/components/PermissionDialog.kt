/*
 * Draws a Material 3 alert whose title is fixed, whose body comes from the given text provider,
 * and whose single full-width button switches its action on isPermanentlyDeclined.
 */
package com.raltevik.pilot.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Explains why a permission is needed. Its button asks for the permission again with onOkClick or,
 * once the permission is permanently declined, leads to the app's settings.
 */
@Composable
fun PermissionDialog(
    permissionTextProvider: PermissionTextProvider,
    isPermanentlyDeclined: Boolean,
    onDismiss: () -> Unit,
    onOkClick: () -> Unit,
    onGoToAppSettingsClick: () -> Unit,
    openAppSettings: () -> Unit
) {
    // Back presses and outside taps go only to onDismiss, so neither asks again nor opens
    // settings.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Divider()
            TextButton(
                onClick = {
                    if (isPermanentlyDeclined) {
                        // Both settings callbacks run, in this order; the dialog never closes
                        // itself, and stays until the caller stops showing it.
                        onGoToAppSettingsClick()
                        openAppSettings()
                    } else onOkClick()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label reads the same flag as the click handler, so the label always matches
                // the action.
                Text(
                    text = if (isPermanentlyDeclined) "Перейти в настройки" else "OK",
                )
            }
        },
        title = {
            Text(text = "Требуется разрешение")
        },
        text = {
            Text(text = permissionTextProvider.getDescription(isPermanentlyDeclined))
        }
    )
}
