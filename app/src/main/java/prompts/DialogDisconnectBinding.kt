/*
 * Binds dialog_disconnect.xml. inflate looks up the cancel and disconnect buttons and the progress
 * bar once, and dialogLayout is the root itself. MainRunnable type 3 later works on btnDisconnect
 * and progressBar through the activity's instance.
 */
package prompts

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_disconnect.xml. */
class DialogDisconnectBinding private constructor(
    val root: LinearLayout,
    val btnCancel: Button,
    val btnDisconnect: Button,
    val dialogLayout: LinearLayout,
    val progressBar: ProgressBar,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogDisconnectBinding {
            // A null parent with attachToRoot false returns an unattached root, which the caller
            // then places.
            val root = inflater.inflate(R.layout.dialog_disconnect, null, false) as LinearLayout
            return DialogDisconnectBinding(
                root,
                root.findViewById(R.id.btnCancel),
                root.findViewById(R.id.btnDisconnect),
                root,
                root.findViewById(R.id.progressBar),
            )
        }
    }
}
