/*
 * Binds dialog_layout.xml: clMain is the root itself, and inflate finds the two images and the
 * txtStart button.
 */
package viewbinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.soldebex.bbeta2025.app.R

/** View binding of dialog_layout.xml. */
class DialogLayoutBinding private constructor(
    val root: LinearLayout,
    val clMain: LinearLayout,
    val imgEnd: ImageView,
    val imgStart: ImageView,
    val txtStart: Button,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogLayoutBinding {
            val root = inflater.inflate(R.layout.dialog_layout, null, false) as LinearLayout
            // The arguments are positional: imgEnd comes before imgStart here, as in the
            // constructor, so both ImageViews must keep that order.
            return DialogLayoutBinding(
                root,
                root,
                root.findViewById(R.id.imgEnd),
                root.findViewById(R.id.imgStart),
                root.findViewById(R.id.txtStart),
            )
        }
    }
}
