package com.raltevik.pilot

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Title(
    modifier: Modifier = Modifier
) {
    // Centering only shows when the caller's modifier makes the Text wider than its content, for
    // example with fillMaxWidth.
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
        // selectedDevice as deviceAddress.
        items(devicesViewModel.devices) { device ->
            DeviceItem(
                device = device,
                deviceAddress = devicesViewModel.selectedDevice,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp)
            )
        }
    }
}
