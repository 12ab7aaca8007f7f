/*
 * Hosts Flutter and answers the "yk_admob_dialog" method channel. "initialize" builds an AdDialog
 * from a unit id and type, attaches an AdCallback and preloads a native ad. "show" displays the
 * stored dialog. The activity holds one dialog, which AdCallback reaches through getDialog.
 */
package com.calnoto.paleto

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    private var dialog: AdDialog? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        registerChannel(flutterEngine)
    }

    private fun registerChannel(flutterEngine: FlutterEngine) {
        val channel = MethodChannel(flutterEngine.dartExecutor, "yk_admob_dialog")

        channel.setMethodCallHandler { call, result -> onMethodCall(this, channel, call, result) }
    }

    companion object {
        private fun onMethodCall(
            activity: MainActivity,
            channel: MethodChannel,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            when (call.method) {
                "initialize" -> {
                    val id = call.argument<String>("unitId")
                    // Example: 1 selects BANNER; 0, any other number or a missing value selects
                    // NATIVE.
                    val adTypeInt = call.argument<Int>("adType")

                    if (id != null) {
                        // Each initialize replaces the stored dialog reference with a newly built
                        // one.
                        activity.dialog =
                            AdDialog.Builder(
                                activity.context,
                                if (adTypeInt == 1) AdType.BANNER else AdType.NATIVE,
                                id
                            )
                                .setCallback(AdCallback(channel, activity))
                                .build()
                        // Preloads a native ad even when the type is BANNER.
                        activity.dialog?.load()

                        result.success(true)

                    } else {
                        // A missing unitId reports false and leaves any earlier dialog in place.
                        result.success(false)

                    }
                }

                "show" -> {
                    // Before a successful initialize, nothing is shown, yet the call still reports
                    // true.
                    activity.dialog?.show()
                    result.success(true)
                }

                else -> {
                    result.notImplemented()
                }
            }
        }

        /**
         * Lets AdCallback reach whichever dialog is current when the event fires.
         */
        fun getDialog(activity: MainActivity): AdDialog? {
            return activity.dialog
        }
    }
}
