/*
 * Bridges dialog events to Flutter: finish invokes "finish" over the channel; ready asks the
 * activity's current dialog to preload.
 */
package com.calnoto.paleto

import io.flutter.plugin.common.MethodChannel
import unnamed.AdEvents

class AdCallback(private val channel: MethodChannel, private val activity: MainActivity) : AdEvents {
    override fun onAdFinish() {
        channel.invokeMethod("finish", null)
    }

    override fun onAdReady() {
        MainActivity.getDialog(activity)?.load()
    }
}
