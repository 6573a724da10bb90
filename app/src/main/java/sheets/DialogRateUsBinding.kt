/*
 * Binds dialog_rate_us.xml, finding the Later and Rate buttons and the title; rateLayout is the
 * root itself.
 */
package sheets

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_rate_us.xml. */
class DialogRateUsBinding private constructor(
    val root: LinearLayout,
    val btnLater: Button,
    val btnRate: Button,
    val rateLayout: LinearLayout,
    val tvTitle: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogRateUsBinding {
            val root = inflater.inflate(R.layout.dialog_rate_us, null, false) as LinearLayout
            // These arguments follow the constructor's parameter order, not the layout, so a new
            // view must be added in both places at the same position.
            return DialogRateUsBinding(
                root,
                root.findViewById(R.id.btnLater),
                root.findViewById(R.id.btnRate),
                root,
                root.findViewById(R.id.tvTitle),
            )
        }
    }
}
