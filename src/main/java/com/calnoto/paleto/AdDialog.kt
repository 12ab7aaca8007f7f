/*
 * Shows a non-cancelable, full-width dialog holding either a medium-rectangle banner or a native
 * ad, with a finish button and an optional review button. A Builder carries the settings, and the
 * dialog keeps a reference to it, so later property changes are read at use time. load() can fetch
 * a native ad ahead of time into nativeAd. Each show resets the views to the spinner, then loads a
 * banner or displays the waiting native ad, fetching one if none is stored. Once the ad views are
 * filled, onAdReady fires. Finishing fires onAdFinish before dismissing.
 */
package com.calnoto.paleto

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import unnamed.AdEvents

/**
 * The theme comes from Builder.build, and the context comes from the builder.
 */
class AdDialog(
    private val builder: AdDialog.Builder,
    themeResId: Int
) : AppCompatDialog(builder.context, themeResId) {

    private var nativeAdView: NativeAdView? = null
    private var progressBar: ProgressBar? = null
    private var bannerContainer: LinearLayout? = null

    /**
     * A loaded native ad that is still waiting to be displayed, or null if none is stored.
     */
    private var nativeAd: NativeAd? = null
    /**
     * The ad currently bound to nativeAdView; it is destroyed only when a newer ad replaces it.
     */
    private var shownNativeAd: NativeAd? = null

    /**
     * Used by the finish button and the back key; the review button dismisses without firing
     * onAdFinish.
     */
    private fun close() {
        builder.callback?.onAdFinish()
        dismiss()
    }

    /**
     * Creates a new AdView on every show, because the show listener destroys and removes earlier
     * ones.
     */
    private fun loadBannerAd(layout: LinearLayout?) {
        val adRequest = AdRequest.Builder().build()

        val adView = AdView(context).apply {
            adSize = AdSize.MEDIUM_RECTANGLE
            adUnitId = builder.unitId
            builder.listener?.let { adListener = it }
            loadAd(adRequest)
        }

        layout?.addView(adView)
        layout?.visibility = View.VISIBLE
        // The container is revealed and the spinner hidden as soon as the request is made, not
        // when the banner arrives.
        progressBar?.visibility = View.GONE

        // So for banners, onAdReady fires at request time rather than on load.
        builder.callback?.onAdReady()
    }

    /**
     * Without a preloaded ad, loadNativeAd(false) requests one and calls back here when it
     * arrives, and then nativeAd is set.
     */
    private fun showNativeAd() {
        if (nativeAd != null) {
            // The ad shown before is replaced now, so its resources are freed.
            shownNativeAd?.destroy()
            shownNativeAd = nativeAd
            populateNativeAdView(nativeAd!!, nativeAdView)
            // Clearing it means the next show fetches a fresh ad unless load() has stored one by
            // then.
            nativeAd = null
        } else {
            loadNativeAd(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_ykadmob)
        // Back is still handled, by the key listener below.
        setCancelable(false)

        // Stretches the dialog to full screen width while its height follows the content.
        window?.let {
            val params = WindowManager.LayoutParams()
            params.copyFrom(it.attributes)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }

        setCanceledOnTouchOutside(false)

        // Needs setContentView first, or the findViewById calls find nothing.
        bindViews()

        // Runs on every show: back to the spinner, and old banners are destroyed and removed so
        // they don't pile up in the container.
        setOnShowListener {
            progressBar?.visibility = View.VISIBLE

            bannerContainer?.visibility = View.GONE
            bannerContainer?.let { container ->
                for (i in 0 until container.childCount) (container.getChildAt(i) as? AdView)?.destroy()
            }
            bannerContainer?.removeAllViews()
            nativeAdView?.visibility = View.GONE

            // Exhaustive over AdType, so a new enum value must be handled here.
            when (builder.adType) {
                AdType.BANNER -> loadBannerAd(bannerContainer)

                AdType.NATIVE -> showNativeAd()
            }
        }

        // Back routes through close(); returning true consumes every key, so the dialog's default
        // key handling never runs.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                close()
            }
            true
        }
    }

    /**
     * If adView is null, nothing is bound, yet the spinner still hides and onAdReady still fires.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView?) {
        val mediaContent = nativeAd.mediaContent
        if (adView != null) {
            val imageView = adView.findViewById<ImageView>(R.id.iv_image)
            val mediaView = adView.findViewById<MediaView>(R.id.mediaview)

            imageView.visibility = View.GONE
            mediaView.visibility = View.GONE

            val images = nativeAd.images

            // Video takes precedence: a video ad uses the MediaView, an image-only ad shows its
            // first image, and an ad with neither leaves both views gone.
            if (mediaContent?.hasVideoContent() == true) {
                adView.mediaView = mediaView
                mediaView.visibility = View.VISIBLE
            } else if (images.isNotEmpty()) {
                adView.imageView = imageView
                imageView.visibility = View.VISIBLE

                imageView.setImageDrawable(images[0].drawable)
            }

            adView.headlineView = adView.findViewById(R.id.tv_name)
            adView.bodyView = adView.findViewById(R.id.tv_body)
            adView.callToActionView = adView.findViewById(R.id.tv_call_to_action)
            adView.iconView = adView.findViewById(R.id.iv_logo)
            adView.advertiserView = adView.findViewById(R.id.tv_etc)

            (adView.headlineView as? TextView)?.text = nativeAd.headline
            (adView.bodyView as? TextView)?.text = nativeAd.body
            (adView.callToActionView as? TextView)?.text = nativeAd.callToAction
            // Hidden first so an icon left from an earlier ad never shows for an ad without one.
            adView.iconView?.visibility = View.GONE
            if (nativeAd.icon != null) {
                (adView.iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)
                adView.iconView?.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                // INVISIBLE keeps the row's space, unlike the icon, which collapses with GONE.
                adView.advertiserView?.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as? TextView)?.text = nativeAd.advertiser
                adView.advertiserView?.visibility = View.VISIBLE
            }

            // Called after the asset views are assigned, so the view registers them with this ad.
            adView.setNativeAd(nativeAd)
        }

        nativeAdView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE

        builder.callback?.onAdReady()
    }

    /**
     * The review button and divider are hidden together when isShowReview is false.
     */
    private fun bindViews() {
        nativeAdView = findViewById(R.id.nativeContentAdView)
        progressBar = findViewById(R.id.progressView)
        bannerContainer = findViewById(R.id.view_banner_container)

        findViewById<View>(R.id.tv_finish).setOnClickListener {
            close()
        }

        val tvReview = findViewById<TextView>(R.id.tv_review)
        val viewDivider = findViewById<View>(R.id.view_btn_divider)

        if (builder.isShowReview) {
            tvReview?.setOnClickListener {
                // Dismisses without onAdFinish, unlike the finish button.
                dismissDialog()
            }
        } else {
            tvReview.visibility = View.GONE
            viewDivider.visibility = View.GONE
        }
    }

    /**
     * Preloads only: the ad is stored in nativeAd and displayed on the next show.
     */
    fun load() {
        loadNativeAd(true)
    }

    // When preloading, the loaded ad is only kept until the dialog shows it.
    private fun loadNativeAd(preload: Boolean) {
        // A new loader is built on each call, with the unit id read from the builder at this
        // moment.
        val adLoaderBuilder = AdLoader.Builder(context, builder.unitId)

        // Each arrival replaces any stored ad, which is destroyed. Without preload it is shown and
        // cleared at once.
        adLoaderBuilder.forNativeAd { ad ->
            nativeAd?.destroy()
            nativeAd = ad

            if (!preload) {
                showNativeAd()
            }
        }

        val videoOptions =
            VideoOptions.Builder().setStartMuted(builder.isStartMuted).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        adLoaderBuilder.withNativeAdOptions(adOptions)

        // The same listener also serves the banner AdView, so it receives events from both
        // formats.
        val listener = builder.listener
        if (listener != null) {
            adLoaderBuilder.withAdListener(listener)
        }

        val adLoader = adLoaderBuilder.build()

        val adRequest = AdRequest.Builder().build()

        adLoader.loadAd(adRequest)
    }

    fun dismissDialog() {
        dismiss()
    }

    /**
     * listener, isShowReview and isStartMuted are plain properties set on the builder, not chained
     * setters.
     */
    class Builder(context: Context, adType: AdType, unitId: String) {

        val context: Context = context

        fun build(): AdDialog {
            return AdDialog(this, R.style.YKAdmobDialog)
        }

        val adType: AdType = adType

        val unitId: String = unitId

        var listener: AdListener? = null

        var callback: AdEvents? = null
            /**
             * Private setter, so only setCallback assigns it, and that call returns the builder
             * for chaining.
             */
            private set

        var isShowReview: Boolean = true

        fun setCallback(callback: AdEvents): Builder {
            this.callback = callback

            return this
        }

        var isStartMuted: Boolean = true
    }
}
