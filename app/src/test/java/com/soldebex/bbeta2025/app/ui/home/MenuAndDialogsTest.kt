/*
 * Checks the main screen's drawer, menu and info buttons and its dialogs by clicking views and
 * reading what was started. clicked takes the activity intent that a click started, and sharedText
 * pulls the text out of the intent wrapped in a chooser. Links and dialog behaviour come from
 * ConfigKey values set before launch or between clicks; tearDown resets Screens.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.ui.faq.FAQActivity
import config.ConfigKey
import logging.ErrorLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuAndDialogsTest {
    @After
    fun tearDown() = Screens.reset()

    /**
     * nextStartedActivity removes the oldest started intent, so the returned intents line up with
     * the clicks only if each click starts one activity.
     */
    private fun clicked(activity: MainActivity, view: View): Intent {
        view.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The started intent is a chooser; the share intent sits in its EXTRA_INTENT and carries the
     * text.
     */
    private fun sharedText(intent: Intent) =
        intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test
    fun menuOpensTheDrawer() {
        val activity = Screens.launch()
        activity.binding.menuBtn.performClick()
        Screens.slide(activity.binding.drawerLayout)
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun shareAndPolicyUseTheSetLinkOrTheDefault() {
        val activity = Screens.launch()
        val binding = activity.binding
        // Before GOOGLE_PLAY_LINK is set, the shared text holds a Play Store details link.
        assertTrue(sharedText(clicked(activity, binding.menu.rlMenuRateUs)).contains("\nhttps://play.google.com/store/apps/details?id="))
        ConfigKey.GOOGLE_PLAY_LINK.setString("https://store.example/app")
        for (button in listOf(binding.menu.rlMenuRateUs, binding.infoBtn, binding.backBtn)) {
            assertTrue(sharedText(clicked(activity, button)).endsWith("\nhttps://store.example/app"))
        }
        // rlMenuShare opens the policy page, and with POLICY_LINK unset it uses its default
        // address.
        assertEquals("http://policy.example/privacy.html", clicked(activity, binding.menu.rlMenuShare).dataString)
        ConfigKey.POLICY_LINK.setString("https://vpn.example/policy")
        assertEquals("https://vpn.example/policy", clicked(activity, binding.editorsPick).dataString)
    }

    @Test
    fun faqOpens() {
        val activity = Screens.launch()
        for (view in listOf(activity.binding.switchLayout, activity.binding.menu.root)) {
            assertEquals(FAQActivity::class.java.name, clicked(activity, view).component!!.className)
        }
    }

    @Test
    fun forcedUpdateHasNoCloseAndOpensTheStore() {
        // Version, forced flag and limit are set before launch, so the update dialog is up at
        // start without close or skip.
        ConfigKey.APP_VERSION.setFloat(1.2f)
        ConfigKey.FORCE_UPDATE.setBoolean(true)
        ConfigKey.FORCE_LIMIT.setInt(4)
        val activity = Screens.launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnClose).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnSkip).visibility)
        dialog.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun supportSendsTheKeptLogByEmail() {
        val activity = Screens.launch()
        ErrorLogger.log("Test", "support", IllegalStateException("kept error"), "")
        // Logged first, so the log sent by email contains this error.
        activity.showSupportDialog()
        val dialog = ShadowDialog.getLatestDialog()
        // WhatsApp, then email, then the log option: the email choice is the one that counts.
        // Since nextStartedActivity returns the oldest started intent, the clicks before Send must
        // start no activity.
        dialog.findViewById<View>(R.id.layoutWhatsApp).performClick()
        dialog.findViewById<View>(R.id.layoutEmail).performClick()
        dialog.findViewById<View>(R.id.layoutWriteLog).performClick()
        dialog.findViewById<View>(R.id.btnSend).performClick()
        val email = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(ConfigKey.EMAIL_ADDRESS.getString(), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("kept error"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateUsOnTheFifthConnection() {
        // With IS_IRANIAN_USER on and 4 connections stored, reaching the connected state shows the
        // rate dialog.
        ConfigKey.IS_IRANIAN_USER.setBoolean(true)
        ConfigKey.CONNECTION_COUNT.setInt(4)
        val activity = Screens.launch()
        activity.changeUiStateToConnected()
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString()
        // The title is passed as the failure message, so a mismatch prints it; the app name part
        // may be any run of capitals.
        assertTrue(title, title.matches(Regex("Do you enjoy [A-Z]+ VPN\\?")))
        dialog.findViewById<View>(R.id.btnRate).performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
    }
}
