// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app
// calls. The caller plays the ad network by putting native ads up for a unit id with putUp.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

abstract class AdListener

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** Keeps its size, unit id and listener, and whether it was destroyed; no banner is fetched. */
class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isDestroyed = false

    fun destroy() {
        isDestroyed = true
    }

    fun loadAd(request: AdRequest) {
    }
}

class VideoOptions private constructor() {
    class Builder {
        /**
         * The muted flag is ignored here, while the Google Mobile Ads builder keeps it.
         */
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class MediaContent(private val video: Boolean) {
    fun hasVideoContent() = video
}

class AdLoader private constructor(private val unitId: String, private val listener: ((NativeAd) -> Unit)?) {
    /** Hands the listener, on the main thread, the next ad put up for the unit id, if any. */
    fun loadAd(request: AdRequest) {
        val ad = waiting[unitId]?.removeFirstOrNull() ?: return
        Handler(Looper.getMainLooper()).post { listener?.invoke(ad) }
    }

    class Builder(context: Context, private val unitId: String) {
        private var listener: ((NativeAd) -> Unit)? = null

        fun forNativeAd(listener: (NativeAd) -> Unit) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        /**
         * The listener is dropped, so no load failure or other ad event is ever reported, unlike
         * Google Mobile Ads, which calls AdListener on such events.
         */
        fun withAdListener(listener: AdListener) = this
        fun build() = AdLoader(unitId, listener)
    }

    companion object {
        val waiting = HashMap<String, ArrayDeque<NativeAd>>()

        fun putUp(unitId: String, ad: NativeAd) {
            waiting.getOrPut(unitId) { ArrayDeque() }.add(ad)
        }
    }
}
