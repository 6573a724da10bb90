/*
 * Inflates dialog_support and looks up its buttons, the three channel views and the log checkbox
 * by id; root serves as dialogLayout too.
 */
package extras

import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_support.xml. */
class DialogSupportBinding private constructor(
    val root: LinearLayout,
    val btnClose: Button,
    val btnSend: Button,
    val dialogLayout: LinearLayout,
    val layoutEmail: TextView,
    val layoutTelegram: TextView,
    val layoutWhatsApp: TextView,
    val layoutWriteLog: CheckBox,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogSupportBinding {
            // Inflated with no parent, so the caller sets root as the dialog's content; the cast
            // needs the layout's top view to be a LinearLayout.
            val root = inflater.inflate(R.layout.dialog_support, null, false) as LinearLayout
            return DialogSupportBinding(
                root,
                root.findViewById(R.id.btnClose),
                root.findViewById(R.id.btnSend),
                root,
                root.findViewById(R.id.layoutEmail),
                root.findViewById(R.id.layoutTelegram),
                root.findViewById(R.id.layoutWhatsApp),
                root.findViewById(R.id.layoutWriteLog),
            )
        }
    }
}
