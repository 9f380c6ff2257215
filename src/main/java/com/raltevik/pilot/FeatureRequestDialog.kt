/*
 * Renders a Material 3 alert dialog asking the user to enable a hardware feature, with the title,
 * description and button text supplied by the caller. The full-width confirm button calls
 * requestFeature, and dismissing the dialog calls onDismissRequest.
 */
package com.raltevik.pilot

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
fun RequiredHardwareFeatures(title: String, description: String, confirmButtonText: String, featureState: MutableState<Boolean>, requestFeature: () -> Unit, onDismissRequest:() -> Unit) {
    // Because this reads featureState.value, the dialog disappears on recomposition once the
    // caller sets the state to true. Neither callback changes the state itself.
    if (!featureState.value) AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Divider()
            TextButton(
                onClick = requestFeature,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    text = confirmButtonText,
                )
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            Text(text = description)
        }
    )
}
