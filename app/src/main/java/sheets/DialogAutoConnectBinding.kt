/*
 * Binds dialog_auto_connect.xml: the root doubles as bottomSheetLayout, and inflate finds the
 * cancel button, the animation image and the wait message by id.
 */
package sheets

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_auto_connect.xml. */
class DialogAutoConnectBinding private constructor(
    val root: LinearLayout,
    val bottomSheetLayout: LinearLayout,
    val cancelButton: Button,
    val ivAnimation: ImageView,
    val tvWaitMessage: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogAutoConnectBinding {
            // With no parent given, the root is returned detached and without parent layout
            // params, which whoever shows it supplies.
            val root = inflater.inflate(R.layout.dialog_auto_connect, null, false) as LinearLayout
            return DialogAutoConnectBinding(
                root,
                root,
                root.findViewById(R.id.cancelButton),
                root.findViewById(R.id.ivAnimation),
                root.findViewById(R.id.tvWaitMessage),
            )
        }
    }
}
