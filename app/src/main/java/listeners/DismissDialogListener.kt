/*
 * Click handler that only dismisses its dialog; type plays no part in onClick.
 */
package listeners

import android.app.Dialog
import android.view.View

/** Closes [dialog]; [type] tells the button (4 to 10). */
class DismissDialogListener(private val dialog: Dialog, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}
