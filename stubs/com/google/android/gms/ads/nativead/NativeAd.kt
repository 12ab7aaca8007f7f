// Stand-in for Google Mobile Ads' native ads (an ad service, not rebuilt here): only the members
// the app calls.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoOptions

class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String? = null,
    val icon: Image? = null,
    val images: List<Image> = emptyList(),
    val mediaContent: MediaContent? = null
) {
    var isDestroyed = false

    fun destroy() {
        isDestroyed = true
    }

    class Image(val drawable: Drawable?)
}

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * The options are dropped, unlike Google Mobile Ads, whose builder keeps them for loading.
         */
        fun setVideoOptions(options: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

/** Holds the asset views; setNativeAd ties nothing, as no ad network is here. */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var imageView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {
    }
}
