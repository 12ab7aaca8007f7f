/*
 * Offers the registration entry point Flutter calls, leaving the passed engine untouched.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

/**
 * Flutter generates this into the app to register the app's plugins; none are known, so it
 * registers none.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
