/*
 * Inflates dialog_cancel_connection and looks up its two buttons; the root LinearLayout serves as
 * both root and dialogLayout.
 */
package confirm

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_cancel_connection.xml. */
class DialogCancelConnectionBinding private constructor(
    val root: LinearLayout,
    val btnNo: Button,
    val btnYes: Button,
    val dialogLayout: LinearLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogCancelConnectionBinding {
            // Inflated with no parent and not attached, so the caller places root in its dialog;
            // the cast needs the layout's top view to be a LinearLayout.
            val root = inflater.inflate(R.layout.dialog_cancel_connection, null, false) as LinearLayout
            return DialogCancelConnectionBinding(
                root,
                root.findViewById(R.id.btnNo),
                root.findViewById(R.id.btnYes),
                root,
            )
        }
    }
}
