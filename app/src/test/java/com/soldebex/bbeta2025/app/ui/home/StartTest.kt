package com.soldebex.bbeta2025.app.ui.home

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.soldebex.bbeta2025.app.App
import com.soldebex.bbeta2025.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensDisconnected() {
        val app = RuntimeEnvironment.getApplication() as App
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+ 60 Mins", activity.binding.connectionTimeText.text.toString())
        assertEquals(app.getString(R.string.select_location), activity.binding.locationName.text.toString())
    }
}
