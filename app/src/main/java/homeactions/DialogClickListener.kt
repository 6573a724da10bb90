/*
 * Click handler for a dialog's main button. The dialog is dismissed before either branch, so it is
 * already closed even if the store activity then fails to start; every type but 3 opens a market:
 * link built from the running package's name.
 */
package homeactions

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.soldebex.bbeta2025.app.ui.home.MainActivity

/**
 * A dialog's main button, by [type]: 0 (rate us) and 1, 2 (update) open the app's store page, 3 (cancel
 * connecting: Yes) disconnects; each closes the dialog.
 */
class DialogClickListener(private val dialog: Dialog, private val activity: MainActivity, private val type: Int) :
    View.OnClickListener {

    /**
     * This form always passes type 0.
     */
    constructor(activity: MainActivity, dialog: Dialog) : this(dialog, activity, 0)

    override fun onClick(view: View) {
        dialog.dismiss()
        if (type == 3) {
            activity.changeUiStateToDisConnected()
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        }
    }
}
