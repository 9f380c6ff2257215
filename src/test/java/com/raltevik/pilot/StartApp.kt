/*
 * Provides shared Robolectric helpers and a runner that opens the app and dumps its screen.
 * Callers first use launchMainActivity, which sets the adapter state and settles the start-up
 * permission request. They then call reportFound for each device, and each helper waits for
 * Compose to go idle; textViews and bluetoothAdapter read the results back.
 */
package com.raltevik.pilot

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.File

/**
 * The host of the README's start command, no test: Robolectric starts MainActivity as a user opens the
 * app, with Bluetooth on, the permissions allowed when asked and the devices of -Ddevices
 * ("name,MAC,RSSI;...") reported as found. It prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val activity = launchMainActivity(compose, bluetoothOn = true, allowPermissions = true)
        // An unset or empty property gives no devices, because the blank piece that split returns
        // is filtered out; "Headphones,00:11:22:33:44:01,-60" reports one device.
        System.getProperty("devices", "").split(";").filter { it.isNotBlank() }.forEach {
            // Fewer than three comma-separated fields throws, extra fields are dropped, and a
            // non-numeric RSSI fails in toShort.
            val (name, address, rssi) = it.split(",").map(String::trim)
            reportFound(compose, activity, name, address, rssi.toShort())
        }
        // An empty substring matches every Compose node that carries text, and each node is paired
        // with its top y. The TextViews below are paired the same way, so sorting merges both into
        // top-to-bottom screen order.
        val texts = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().map {
            it.boundsInWindow.top.toInt() to it.config[SemanticsProperties.Text].joinToString(" ")
        } + textViews(activity.window.decorView).map { IntArray(2).also(it::getLocationInWindow)[1] to it.text.toString() }
        texts.sortedBy { it.first }.forEach { println(it.second) }
        val view = activity.window.decorView
        // The native graphics mode lets draw produce real pixels. createBitmap throws if the view
        // has no size yet, and writing fails if the target directory does not exist.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Throws if the BluetoothManager service is absent.
 */
fun bluetoothAdapter() = ApplicationProvider.getApplicationContext<Application>().getSystemService(BluetoothManager::class.java)!!.adapter

// Starts MainActivity and answers the permission request that it makes at start.
fun launchMainActivity(compose: ComposeTestRule, bluetoothOn: Boolean, allowPermissions: Boolean): MainActivity {
    // The adapter state is set before launch, so it is already in place when the activity starts.
    shadowOf(bluetoothAdapter()).setEnabled(bluetoothOn)
    lateinit var activity: MainActivity
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    compose.waitForIdle()
    val request = shadowOf(activity).lastRequestedPermission
    // Permissions are granted before the callback, so later permission checks agree with the
    // result passed to it, one value per requested permission.
    if (allowPermissions) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    val result = if (allowPermissions) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    compose.waitForIdle()
    return activity
}

// The system's ACTION_FOUND broadcast of a discovery.
fun reportFound(compose: ComposeTestRule, activity: Activity, name: String, address: String, rssi: Short): BluetoothDevice {
    // The name is set on the shadow so that the found device reports it; the device is returned
    // for tests that compare the selection.
    val device = ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }
    activity.sendBroadcast(
        Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi)
    )
    compose.waitForIdle()
    return device
}

/**
 * Collects classic TextViews depth-first in child order; Compose text is not a View, so it is
 * never included.
 */
fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}
