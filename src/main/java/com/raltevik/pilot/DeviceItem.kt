/*
 * Draws one scanned Bluetooth device as a tappable card with its name, MAC address and a signal
 * icon, and maps an RSSI reading to one of four drawables. Tapping writes the device into the
 * shared selectedDevice state, and each card compares itself with that state to choose its
 * highlight color.
 */
package com.raltevik.pilot

import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

@Composable
fun DeviceItem(
    deviceInfo: Device,
    selectedDevice: MutableState<Device?>,
    modifier: Modifier
) {
    // The click handler is added to the caller's modifier, so layout such as width or spacing
    // still comes from the caller.
    val itemModifier = modifier.clickable {
        selectedDevice.value = deviceInfo
    }

    // Selection is matched on bluetoothDevice rather than the whole Device, so a newer Device for
    // the same hardware, for example with a fresh rssi, stays highlighted. With no selection, the
    // right side is null and never matches.
    val cardColor = if (deviceInfo.bluetoothDevice == selectedDevice.value?.bluetoothDevice) {
        MaterialTheme.colorScheme.secondaryContainer
    } else MaterialTheme.colorScheme.surface

    ElevatedCard(
        itemModifier,
        colors = CardDefaults.elevatedCardColors(containerColor = cardColor)
    ) {
        Row(modifier = Modifier.padding(8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = deviceInfo.bluetoothDevice.name, fontWeight = FontWeight.Bold)
                // A TextView is used so the HTML bold "MAC" label renders. The text is set in the
                // update block, so a row that comes to show another device shows its MAC.
                AndroidView(
                    { TextView(it) },
                    update = {
                        it.text =
                            HtmlCompat.fromHtml(
                                "<b>MAC</b>: ${deviceInfo.bluetoothDevice.address}",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                    },
                )
            }
            // Filling the space left after the text column and aligning CenterEnd pushes the icon
            // to the card's right edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterEnd
            ) {
                Icon(
                    painter = painterResource(id = getSignalIconForRssiValue(deviceInfo.rssi)),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(10.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

/**
 * Each bound is inclusive and checked from strongest to weakest. For example, -80 gives
 * signal_icon4, -85 fails the first test but passes -90 and gives signal_icon3, and -101 falls
 * through to signal_icon1.
 */
fun getSignalIconForRssiValue(rssi: Short): Int {
    return if (rssi >= -80) {
        R.drawable.signal_icon4
    } else if (rssi >= -90) {
        R.drawable.signal_icon3
    } else if (rssi >= -100) {
        R.drawable.signal_icon2
    } else R.drawable.signal_icon1
}
