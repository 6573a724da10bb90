/*
 * Sets up Hilt and stores the application in ContextHolder when it is created, which ConfigKey
 * needs before it can read any setting; language starts from the device locale.
 */
package com.soldebex.bbeta2025.app

import android.app.Application
import core.ContextHolder
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        ContextHolder.setContext(this)
    }

    companion object {
        /** The UI language: "fa", or the code of another language. */
        var language: String = Locale.getDefault().language
    }
}
