/*
 * One listener class with two constructors: the rate-us one keeps only the dialog, while the
 * support one keeps the selection, the binding and the channel type. onClick tells the two apart
 * by whether dialog is set.
 */
package homeactions

import android.app.Dialog
import android.view.View
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import extras.DialogSupportBinding
import extras.SupportSelection
import kotlin.jvm.internal.Ref
import sheets.DialogRateUsBinding

/**
 * The rate-us dialog's Later button, which closes it, or a channel of the support dialog (type 0
 * email, 1 WhatsApp, 2 Telegram), which becomes the selected one.
 */
class DialogActionListener private constructor(
    private val dialog: Dialog?,
    private val selection: SupportSelection?,
    private val supportBinding: DialogSupportBinding?,
    private val type: Int,
) : View.OnClickListener {

    constructor(dialog: Dialog, binding: DialogRateUsBinding, activity: MainActivity, productName: String) :
        this(dialog, null, null, -1)

    constructor(
        selection: SupportSelection,
        binding: DialogSupportBinding,
        emailBody: Ref.ObjectRef<String>,
        activity: MainActivity,
        type: Int,
    ) : this(null, selection, binding, type)

    override fun onClick(view: View) {
        if (dialog != null) {
            dialog.dismiss()
            return
        }
        // Exactly one channel view ends up selected: clicking WhatsApp (type 1) selects it and
        // clears email and Telegram.
        selection!!.channel = type
        supportBinding!!.layoutEmail.isSelected = type == 0
        supportBinding.layoutWhatsApp.isSelected = type == 1
        supportBinding.layoutTelegram.isSelected = type == 2
    }
}
