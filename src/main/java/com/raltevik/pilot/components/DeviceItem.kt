/*
 * Renders one Bluetooth device as a clickable elevated card with its name, MAC address and a
 * signal icon chosen from its RSSI. Tapping passes the device to the caller's choiceDevice
 * callback. The card is tinted when its bluetoothDevice equals that of the caller's
 * selectedDevice, so selection state stays with the caller.
 */
package com.raltevik.pilot.components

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltevik.pilot.Device
import com.raltevik.pilot.R

@Composable
fun DeviceItem(deviceInfo: Device, selectedDevice: Device?, choiceDevice: (Device) -> Unit, modifier: Modifier) {
    // The caller's modifier is extended rather than replaced, so any size or padding it already
    // carries still applies.
    val itemModifier = modifier.clickable {
        choiceDevice(deviceInfo)
    }
    // Matching is on bluetoothDevice rather than the Device wrapper, so a device still counts as
    // selected if its rssi differs. A null selectedDevice makes the right side null, which gives
    // the surface color.
    val color = if (deviceInfo.bluetoothDevice == selectedDevice?.bluetoothDevice) {
        MaterialTheme.colorScheme.secondaryContainer
    } else {
        MaterialTheme.colorScheme.surface
    }

    ElevatedCard(
        modifier = itemModifier,
        colors = CardDefaults.elevatedCardColors(
            containerColor = color
        )
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = deviceInfo.bluetoothDevice.name,
                    fontWeight = FontWeight.Bold,
                    softWrap = true,
                )
                Text(
                    text = "MAC: ${deviceInfo.bluetoothDevice.address}",
                    fontWeight = FontWeight.Thin,
                )
            }
            // fillMaxSize lets the box take the row's remaining width, so CenterEnd pushes the
            // icon to the card's right edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(
                    painter = painterResource(getSignalIconForRssiValue(deviceInfo.rssi)),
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

// Maps an RSSI value (dBm) to one of four signal strength icons.
fun getSignalIconForRssiValue(rssi: Short): Int {
    // Branches are tested top down, so each threshold is an inclusive lower bound. For example,
    // -85 fails -80 but passes -90, giving signal_icon3.
    return when {
        rssi >= -80 -> R.drawable.signal_icon4
        rssi >= -90 -> R.drawable.signal_icon3
        rssi >= -100 -> R.drawable.signal_icon2
        else -> R.drawable.signal_icon1
    }
}
