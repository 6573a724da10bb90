/*
 * Binds activity_main.xml, whose root is a DrawerLayout, to 27 typed references made once in
 * inflate. Three of them are nested binding objects for included layouts; each is built from the
 * view found under the include's id and then finds its own children. drawerLayout is the same
 * object as root. Callers such as MainRunnable reach views through these fields instead of finding
 * them again.
 */
package viewbinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.airbnb.lottie.LottieAnimationView
import com.soldebex.bbeta2025.app.R

/** View binding of activity_main.xml, with its includes layout_timer, layout_speed and layout_menu. */
class ActivityMainBinding private constructor(
    val root: DrawerLayout,
    val adView: Button,
    val animationView: LottieAnimationView,
    val backBtn: Button,
    val buttonStart: TextView,
    val connectionTimeText: TextView,
    val drawerLayout: DrawerLayout,
    val editorsPick: Button,
    val favIndicator: ImageView,
    val infoBtn: Button,
    val ivCountryFlag: ImageView,
    val locationName: TextView,
    val logoImage: ImageView,
    val menu: LayoutMenuBinding,
    val menuBtn: Button,
    val modeIndicator: TextView,
    val pingBtn: Button,
    val power: ImageView,
    val progressBar: ProgressBar,
    val serverListBtn: Button,
    val settingsBtn: Button,
    val speedLayout: LayoutSpeedBinding,
    val speeders: ImageView,
    val switchLayout: Button,
    val systemAdSpeed: ImageView,
    val timeShow: TextView,
    val timerLayout: LayoutTimerBinding,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // The cast requires the layout's top element to be a DrawerLayout; any other root type
            // throws ClassCastException here.
            val root = inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.adView),
                root.findViewById(R.id.animationView),
                root.findViewById(R.id.backBtn),
                root.findViewById(R.id.buttonStart),
                root.findViewById(R.id.connectionTimeText),
                root,
                root.findViewById(R.id.editorsPick),
                root.findViewById(R.id.favIndicator),
                root.findViewById(R.id.infoBtn),
                root.findViewById(R.id.ivCountryFlag),
                root.findViewById(R.id.locationName),
                root.findViewById(R.id.logoImage),
                LayoutMenuBinding(root.findViewById(R.id.menu)),
                root.findViewById(R.id.menuBtn),
                root.findViewById(R.id.modeIndicator),
                root.findViewById(R.id.pingBtn),
                root.findViewById(R.id.power),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.serverListBtn),
                root.findViewById(R.id.settingsBtn),
                LayoutSpeedBinding(root.findViewById(R.id.speedLayout)),
                root.findViewById(R.id.speeders),
                root.findViewById(R.id.switchLayout),
                root.findViewById(R.id.systemAdSpeed),
                root.findViewById(R.id.timeShow),
                LayoutTimerBinding(root.findViewById(R.id.timerLayout)),
            )
        }
    }
}

/** View binding of layout_menu.xml. */
class LayoutMenuBinding(val root: LinearLayout) {
    /**
     * These lookups run in property initializers, so each row is found once, when the binding is
     * constructed.
     */
    val rlMenuRateUs: View = root.findViewById(R.id.rlMenuRateUs)
    val rlMenuShare: View = root.findViewById(R.id.rlMenuShare)
    val rlMenuSupport: View = root.findViewById(R.id.rlMenuSupport)
}

/** View binding of layout_speed.xml. */
class LayoutSpeedBinding(val root: LinearLayout) {
    /**
     * Both speed text views are resolved from the include's root only, so views with the same id
     * elsewhere in the activity are not matched.
     */
    val tvSpeed: TextView = root.findViewById(R.id.tvSpeed)
    val uploadSpeed: TextView = root.findViewById(R.id.uploadSpeed)
}

/** View binding of layout_timer.xml. */
class LayoutTimerBinding(val root: LinearLayout) {
    /**
     * Same pattern for the timer include: its two images are found once under its own root.
     */
    val ivTimeBg: ImageView = root.findViewById(R.id.ivTimeBg)
    val timeIcon: ImageView = root.findViewById(R.id.timeIcon)
}
