/*
 * Inflates the activity_faq layout and does nothing more, so all of the screen's content comes
 * from that layout.
 */
package com.soldebex.bbeta2025.app.ui.faq

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soldebex.bbeta2025.app.R

/** Questions and answers about the app. */
class FAQActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
    }
}
