/*
 * Binds dialog_disconnect_first.xml. inflate builds the layout without a parent, casts the root to
 * LinearLayout, finds btnOk, and passes the same root again as layoutWrapper. A root of another
 * view type makes the cast throw ClassCastException.
 */
package notices

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_disconnect_first.xml. */
class DialogDisconnectFirstBinding private constructor(
    val root: LinearLayout,
    val btnOk: Button,
    val layoutWrapper: LinearLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogDisconnectFirstBinding {
            val root = inflater.inflate(R.layout.dialog_disconnect_first, null, false) as LinearLayout
            return DialogDisconnectFirstBinding(
                root,
                root.findViewById(R.id.btnOk),
                root,
            )
        }
    }
}
