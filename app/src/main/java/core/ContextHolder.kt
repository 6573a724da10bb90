/*
 * One lateinit slot that App.onCreate sets; getContext throws if it is called before that.
 */
package core

import android.content.Context

/** The application context, for code that has none at hand (settings, analytics). */
object ContextHolder {
    private lateinit var context: Context

    fun setContext(context: Context) {
        this.context = context
    }

    fun getContext(): Context = context
}
