/*
 * Checks the server list screen together with the main screen: the buttons that open it, a picked
 * list entry, a custom link and the automatic entry. The main screen is launched first, then
 * ServerActivity is set up on its own. Each choice is read back from the main screen's state and
 * from ConfigKey.
 */
package com.soldebex.bbeta2025.app.ui.servers

import android.widget.EditText
import android.widget.ListView
import androidx.core.view.GravityCompat
import com.google.gson.Gson
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.dto.LocationModel
import com.soldebex.bbeta2025.app.v2ray.service.V2RayTestService
import config.ConfigKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerActivityTest {
    @After
    fun tearDown() = Screens.reset()

    @Test
    fun serverButtonsOpenTheList() {
        val activity = Screens.launch()
        val binding = activity.binding
        binding.menuBtn.performClick()
        Screens.slide(binding.drawerLayout)
        // Each of the three buttons starts ServerActivity, and clicking them leaves the drawer
        // open.
        for (button in listOf(binding.pingBtn, binding.serverListBtn, binding.power)) {
            button.performClick()
            assertEquals(ServerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        assertTrue(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        Screens.slide(binding.drawerLayout)
        assertFalse(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun pickedServerBecomesTheSavedSelection() {
        val main = Screens.launch()
        val list = Robolectric.setupActivity(ServerActivity::class.java)
        val servers = list.findViewById<ListView>(R.id.serverList)
        // Position 1 with id 1 and no view; this entry is Germany's Frankfurt 2, and 1 is saved as
        // the server index.
        servers.performItemClick(null, 1, 1)
        assertTrue(list.isFinishing)
        assertEquals("Germany", main.binding.locationName.text.toString())
        assertEquals("Frankfurt 2", main.binding.modeIndicator.text.toString())
        // The saved JSON must decode to an object equal to the live selection.
        val saved = Gson().fromJson(ConfigKey.SELECTED_LOCATION.getString(), LocationModel::class.java)
        assertEquals(main.selectedLocation, saved)
        assertEquals(1, ConfigKey.SELECTED_LOCATION_SERVER_INDEX.getInt())
    }

    @Test
    fun customLinkBecomesTheSelection() {
        val main = Screens.launch()
        val list = Robolectric.setupActivity(ServerActivity::class.java)
        // The name shown is the link's host, my.server.example, not its fragment mine.
        val link = "vless://id@my.server.example:8443#mine"
        list.findViewById<EditText>(R.id.etCustom).setText(link)
        list.findViewById<android.view.View>(R.id.btnAddCustom).performClick()
        assertEquals(link, main.selectedLocation!!.servers[main.selectedServerIndex].address)
        assertEquals("my.server.example", main.binding.modeIndicator.text.toString())
    }

    @Test
    fun automaticEntryStartsAutoConnect() {
        Screens.online()
        Screens.launch()
        Robolectric.setupActivity(ServerActivity::class.java).findViewById<android.view.View>(R.id.btnAuto).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The first service started is the test service with KEY_TEST, as in auto connect.
        assertEquals(V2RayTestService.KEY_TEST, shadowOf(Screens.app).nextStartedService.getIntExtra("key", 0))
    }
}
