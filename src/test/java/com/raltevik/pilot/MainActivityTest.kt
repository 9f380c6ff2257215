/*
 * Drives MainActivity under Robolectric through the shared helpers: launchMainActivity answers the
 * start-up permission request and reportFound sends discovery broadcasts. The tests then check the
 * Compose nodes, the classic TextViews and the BLDevicesViewModel state. Each test launches its
 * own activity, so no state carries over between tests.
 */
package com.raltevik.pilot

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.raltevik.pilot.components.BluetoothConnectPermissionTextProvider
import com.raltevik.pilot.components.BluetoothScanPermissionTextProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Returns the BLDevicesViewModel the activity already holds, because ViewModelProvider hands
     * back the existing instance for the same owner.
     */
    private fun viewModel(activity: MainActivity) = ViewModelProvider(activity)[BLDevicesViewModel::class.java]

    @Test
    fun startShowsTitleAndSearches() {
        launchMainActivity(compose, bluetoothOn = true, allowPermissions = true)
        compose.onNodeWithText("Поиск устройств").assertIsDisplayed()
        // With Bluetooth on and permissions granted, discovery is expected to start without any
        // tap.
        assertTrue(bluetoothAdapter().isDiscovering)
    }

    @Test
    fun foundDevicesShowAsCardsAndFoundAgainUpdateInPlace() {
        val activity = launchMainActivity(compose, bluetoothOn = true, allowPermissions = true)
        reportFound(compose, activity, "Наушники", "00:11:22:33:44:01", -60)
        reportFound(compose, activity, "Колонка", "00:11:22:33:44:02", -95)
        reportFound(compose, activity, "Наушники", "00:11:22:33:44:01", -85)
        // Three reports of two addresses must leave two cards, because the repeated address counts
        // once.
        compose.onAllNodesWithText("Наушники").assertCountEquals(1)
        compose.onNodeWithText("Колонка").assertIsDisplayed()
        // The MAC lines live in classic TextViews, so they are read from the view tree; their
        // order shows that the re-found device kept its first position.
        assertEquals(
            listOf("MAC: 00:11:22:33:44:01", "MAC: 00:11:22:33:44:02"),
            textViews(activity.window.decorView).map { it.text.toString() }
        )
        // The icons follow the latest rssi: -85 gives signal_icon3 rather than the signal_icon4
        // that the first -60 would give, and -95 gives signal_icon2.
        assertEquals(listOf(R.drawable.signal_icon3, R.drawable.signal_icon2), viewModel(activity).devices.map { getSignalIconForRssiValue(it.rssi) })
    }

    @Test
    fun tapSelectsTheDeviceThroughRssiUpdates() {
        val activity = launchMainActivity(compose, bluetoothOn = true, allowPermissions = true)
        val headphones = reportFound(compose, activity, "Наушники", "00:11:22:33:44:01", -60)
        reportFound(compose, activity, "Колонка", "00:11:22:33:44:02", -70)
        compose.onNodeWithText("Колонка").performClick()
        // The second tap replaces the first selection.
        compose.onNodeWithText("Наушники").performClick()
        reportFound(compose, activity, "Наушники", "00:11:22:33:44:01", -90)
        // The check compares BluetoothDevice because the -90 report replaced the stored Device,
        // and the selection must still point at the headphones.
        assertEquals(headphones, viewModel(activity).selectedDevice.value?.bluetoothDevice)
    }

    @Test
    fun signalIconFollowsRssiBounds() {
        // Each pair sits on one edge of a band: -80 is the last value for signal_icon4, -90 the
        // last for signal_icon3, and -100 the last for signal_icon2.
        assertEquals(
            listOf(R.drawable.signal_icon4, R.drawable.signal_icon3, R.drawable.signal_icon3, R.drawable.signal_icon2, R.drawable.signal_icon2, R.drawable.signal_icon1),
            listOf<Short>(-80, -81, -90, -91, -100, -101).map { getSignalIconForRssiValue(it) }
        )
    }

    @Test
    fun refusedPermissionsGetTheirDialogs() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Only BLUETOOTH_SCAN gets a rationale, so after the refusal it shows the plain dialog,
        // while BLUETOOTH_CONNECT counts as permanently declined.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true)
        val activity = launchMainActivity(compose, bluetoothOn = true, allowPermissions = false)
        val scanText = BluetoothScanPermissionTextProvider().getDescription(false)
        compose.onNodeWithText(scanText).assertIsDisplayed()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText(scanText).assertDoesNotExist()
        // Tapping OK asks again for BLUETOOTH_SCAN alone.
        assertArrayEquals(arrayOf(Manifest.permission.BLUETOOTH_SCAN), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // BLUETOOTH_CONNECT was refused for good: its dialog leads to the app's settings page.
        compose.onNodeWithText("Перейти в настройки").performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.raltevik.pilot", settings.dataString)
        // Once BLUETOOTH_CONNECT is granted, the next tap on the settings button is expected to
        // close that permission's dialog.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        compose.onNodeWithText("Перейти в настройки").performClick()
        compose.onNodeWithText(BluetoothConnectPermissionTextProvider().getDescription(true)).assertDoesNotExist()
    }

    @Test
    fun bluetoothSwitchDialogTurnsBluetoothOnAndStartsTheSearch() {
        val activity = launchMainActivity(compose, bluetoothOn = false, allowPermissions = true)
        compose.onNodeWithText("Включить").performClick()
        // Turning Bluetooth on goes through the system's enable request, which the activity starts
        // for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The test plays the system's part: it turns the adapter on and sends the STATE_ON
        // broadcast that the activity reacts to.
        shadowOf(bluetoothAdapter()).setEnabled(true)
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        compose.onNodeWithText("Bluetooth выключен").assertDoesNotExist()
        assertTrue(bluetoothAdapter().isDiscovering)
    }

    @Test
    fun dismissingTheBluetoothSwitchClosesTheApp() {
        val activity = launchMainActivity(compose, bluetoothOn = false, allowPermissions = true)
        // Backing out of the Bluetooth dialog without turning Bluetooth on must finish the
        // activity.
        Espresso.pressBack()
        assertTrue(activity.isFinishing)
    }
}
