/*
 * Shows an Appodeal non-skippable video ad over a progress bar, then closes the screen. onCreate
 * initializes the SDK for that ad type, registers callbacks and asks for a show; a later load
 * event also triggers a show. Closing or any load or show failure finishes the activity, and
 * onDestroy detaches the callbacks.
 */
package com.obravex.customaim

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NonSkippableVideoCallbacks

class NonSkippableVideActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_non_skippable_vide)
        Appodeal.initialize(
            this,
            "YOUR_APPODEAL_APP_KEY",
            Appodeal.NON_SKIPPABLE_VIDEO
        )
        Appodeal.setNonSkippableVideoCallbacks(object : NonSkippableVideoCallbacks {
            override fun onNonSkippableVideoLoaded(isPrecache: Boolean) {
                // Shows the ad once one has loaded.
                Appodeal.show(this@NonSkippableVideActivity, Appodeal.NON_SKIPPABLE_VIDEO)
            }

            override fun onNonSkippableVideoFailedToLoad() {
                finish()
            }

            override fun onNonSkippableVideoShown() {
                // The progress bar stays visible until the video is actually on screen.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            override fun onNonSkippableVideoFinished() {
            }

            override fun onNonSkippableVideoClosed(finished: Boolean) {
                finish()
            }

            override fun onNonSkippableVideoExpired() {}
            override fun onNonSkippableVideoShowFailed() {
                finish()
            }
        })

        // This first show request happens right after initialization, whether or not an ad has
        // loaded yet.
        Appodeal.show(this, Appodeal.NON_SKIPPABLE_VIDEO)

    }

    override fun onDestroy() {

        // Clearing the callbacks first keeps late SDK events from calling finish or findViewById
        // on this destroyed activity.
        Appodeal.setNonSkippableVideoCallbacks(null)
        Appodeal.destroy(Appodeal.NON_SKIPPABLE_VIDEO)


        super.onDestroy()
    }
}
