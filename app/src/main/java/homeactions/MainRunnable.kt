/*
 * Gives the activity small UI steps that it can run inline or post as a Runnable, chosen by type;
 * a type with no branch, such as 2, 4 or 5, does nothing.
 */
package homeactions

import android.graphics.Color
import android.view.View
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import config.ConfigKey

/**
 * A step of [MainActivity] run on its thread or later, by [type]: 0 shows the server button of the
 * connected screen, 1 offers the reward button after the first connection, 3 makes the disconnect
 * button usable, 6 asks the service's state again, 7 shows the connected screen.
 */
class MainRunnable(private val activity: MainActivity, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> activity.binding.pingBtn.visibility = View.VISIBLE
            1 -> {
                // The flag is saved as false before the button shows, so later reads treat the
                // first connection as done.
                ConfigKey.IS_FIRST_CONNECTION.setBoolean(false)
                activity.binding.adView.visibility = View.VISIBLE
            }
            3 -> {
                // Together these four calls switch the disconnect button from its waiting look to
                // an active one and hide the spinner; both load outcomes in
                // DisconnectInterstitialLoadCallback run this branch.
                activity.rDisconnectDialogBinding.btnDisconnect.setTextColor(Color.WHITE)
                activity.rDisconnectDialogBinding.btnDisconnect.setBackgroundResource(R.drawable.bg_disconnect_button)
                activity.rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                activity.rDisconnectDialogBinding.btnDisconnect.isClickable = true
                activity.rDisconnectDialogBinding.progressBar.visibility = View.GONE
            }
            6 -> activity.viewModel.refresh()
            7 -> {
                activity.hideAdView()
                activity.changeUiStateToConnected()
            }
        }
    }
}
