// Stand-in for Flutter's method channel (Flutter's engine can't run here): calls go through the
// DartExecutor that plays the Dart side.
package io.flutter.plugin.common

import io.flutter.embedding.engine.DartExecutor

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: DartExecutor, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Lacks Flutter's error(code, message, details), so handlers here can only succeed or not
     * implement.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invokedOnDart.add(MethodCall(method, arguments))
    }
}
