/*
 * A single test that launches whatever activity the manifest's launcher intent names, lets 2
 * seconds of main-looper time pass, then draws the window's decor view into a bitmap and saves it
 * as a PNG.
 */
package com.soldebex.bbeta2025.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: Robolectric hosts it, and the launcher intent of [App] starts its activity, as a
 * phone's launcher does. The first screen goes to the PNG file named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val screen = activity.window.decorView
        // The qualifiers give a 360 by 640 dp display at xhdpi, which is 720 by 1280 pixels;
        // NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // Without the property the file is main-screen.png in the working directory; absoluteFile
        // makes the printed path complete.
        val file = File(System.getProperty("screenshot", "main-screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the first screen: $file")
    }
}
