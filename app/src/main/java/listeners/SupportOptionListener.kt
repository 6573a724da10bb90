/*
 * On each click, copies the write-log option's checked state into the shared SupportSelection,
 * which SendLogClickListener reads when Send is pressed.
 */
package listeners

import android.view.View
import extras.DialogSupportBinding
import extras.SupportSelection

/** The support dialog's write-log option ([type] 1): whether Send adds the error log. */
class SupportOptionListener(
    private val selection: SupportSelection,
    private val type: Int,
    private val binding: DialogSupportBinding,
) : View.OnClickListener {
    override fun onClick(view: View) {
        selection.writeLog = binding.layoutWriteLog.isChecked
    }
}
