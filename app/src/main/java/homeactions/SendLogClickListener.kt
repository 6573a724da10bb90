/*
 * Builds the support message on each click and sends it by channel. 0 goes through the activity's
 * sendEmail; any other value becomes a plain-text ACTION_SEND pinned with setPackage, where 1
 * picks the first package and every other value the second.
 */
package homeactions

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import extras.DialogSupportBinding
import extras.SupportSelection
import kotlin.jvm.internal.Ref
import logging.ErrorLogger

/**
 * The support dialog's Send: [emailBody], with the kept error log when write-log is chosen, goes by
 * email (sendEmail), WhatsApp or Telegram, as [selection] says; the dialog closes.
 */
class SendLogClickListener(
    private val selection: SupportSelection,
    private val binding: DialogSupportBinding,
    private val emailBody: Ref.ObjectRef<String>,
    private val activity: MainActivity,
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // emailBody is a Ref, so its value at click time is read, not the value at construction;
        // with writeLog the kept errors follow after one newline.
        val text = if (selection.writeLog) emailBody.element + "\n" + ErrorLogger.keptLog() else emailBody.element
        when (selection.channel) {
            0 -> activity.sendEmail(text)
            else -> {
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                intent.setPackage(if (selection.channel == 1) "com.whatsapp" else "org.telegram.messenger")
                activity.startActivity(intent)
            }
        }
        dialog.dismiss()
    }
}
