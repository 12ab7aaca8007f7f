/*
 * Callbacks that a dialog fires once its ad is displayed and on close.
 */
package unnamed

interface AdEvents {
    fun onAdReady()
    fun onAdFinish()
}
