/*
 * Stand-in for the ad service: no ads are fetched or shown. It holds only what MainActivity and its
 * layout use, so that the app's own code runs; loadAd fills the banner slot with a plain grey block.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

object MobileAds {
    /**
     * Calls the listener at once; real MobileAds calls it after initialising, passing a status.
     */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) = setBackgroundColor(Color.LTGRAY)
}
