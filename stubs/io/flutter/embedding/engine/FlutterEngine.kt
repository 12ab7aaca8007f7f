// Stand-in for Flutter's engine (it can't run here). Its DartExecutor plays the Dart side: a
// caller sends a method call on a channel by name and gets the reply, and what the platform
// invoked on Dart is kept, in order.
package io.flutter.embedding.engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

/** The reply Dart gets when the platform calls notImplemented. */
object NotImplemented

class DartExecutor {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    val invokedOnDart = ArrayList<MethodCall>()

    /**
     * A handler replying later leaves null here, whereas Flutter's Dart side awaits the reply
     * whenever it comes.
     */
    fun send(channel: String, method: String, arguments: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun notImplemented() {
                reply = NotImplemented
            }
        })
        return reply
    }
}
