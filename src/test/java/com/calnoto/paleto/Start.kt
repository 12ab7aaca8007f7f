/*
 * Runs the activity once under Robolectric with one native ad built from -D properties and the
 * unit id given by -DunitId or unit. Initialize and show are sent with the main looper drained
 * after each. Then the texts, the banner container and the result of a back key are printed.
 */
package com.calnoto.paleto

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start: launches MainActivity as Android does, plays the ad network and the Dart side
 * from -D properties, and prints the replies, what the dialog shows and what Dart heard.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val unitId = System.getProperty("unitId", "unit")
        // A property that is not given leaves that asset null.
        AdLoader.putUp(unitId, NativeAd(System.getProperty("headline"), System.getProperty("body"),
            System.getProperty("callToAction"), System.getProperty("advertiser")))
        val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor
        // An adType that is missing or not an integer becomes null in the arguments.
        val arguments = mapOf("unitId" to unitId, "adType" to System.getProperty("adType")?.toIntOrNull())
        println("initialize -> " + dart.send("yk_admob_dialog", "initialize", arguments))
        // Draining the looper delivers the ad that AdLoader posts for the preload.
        shadowOf(Looper.getMainLooper()).idle()
        println("show -> " + dart.send("yk_admob_dialog", "show"))
        shadowOf(Looper.getMainLooper()).idle()
        // Stops with a message when show opened no dialog.
        val dialog = ShadowDialog.getLatestDialog() ?: return println("no dialog")
        for ((name, id) in listOf("headline" to R.id.tv_name, "body" to R.id.tv_body,
                "call to action" to R.id.tv_call_to_action, "advertiser" to R.id.tv_etc)) {
            val view = dialog.findViewById<TextView>(id)
            // isShown is false for a view that is GONE or INVISIBLE, or that sits in a hidden
            // parent.
            println("$name: ${view.text}" + if (view.isShown) "" else " (not shown)")
        }
        val banner = dialog.findViewById<View>(R.id.view_banner_container)
        println("banner: " + if (banner.isShown) "shown" else "not shown")
        // Back should dismiss the dialog and leave finish in invokedOnDart.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        println("after back: dialog showing ${dialog.isShowing}, Dart heard ${dart.invokedOnDart.map { it.method }}")
    }
}
