/*
 * Binds dialog_update.xml: three buttons, a text view and the root, with dialogLayout the same
 * object as root.
 */
package prompts

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_update.xml. */
class DialogUpdateBinding private constructor(
    val root: LinearLayout,
    val btnClose: Button,
    val btnSkip: Button,
    val btnUpdate: Button,
    val dialogLayout: LinearLayout,
    val tvUpdateText: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogUpdateBinding {
            val root = inflater.inflate(R.layout.dialog_update, null, false) as LinearLayout
            // Arguments are positional, so each findViewById must sit in the slot of its property;
            // swapping two Buttons compiles but wires the wrong views.
            return DialogUpdateBinding(
                root,
                root.findViewById(R.id.btnClose),
                root.findViewById(R.id.btnSkip),
                root.findViewById(R.id.btnUpdate),
                root,
                root.findViewById(R.id.tvUpdateText),
            )
        }
    }
}
