/*
 * Starts the main screen and finishes itself at once, so it leaves no entry of its own in the back
 * stack.
 */
package com.obravex.customaim

import android.content.Intent
import android.os.Bundle

/** The launcher entry: opens the main screen. */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
