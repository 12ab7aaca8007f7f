/*
 * Robolectric tests that play Dart on the yk_admob_dialog channel against MainActivity and check
 * the AdDialog it shows. Each test starts from a fresh activity and an emptied AdLoader.waiting
 * queue. Ads put up with AdLoader.putUp before or after initialize decide what the dialog shows.
 * send plays one Dart call and then drains the main looper, so ads that AdLoader posts are
 * delivered before any assertion. dart.invokedOnDart records what the activity told Dart.
 */
package com.calnoto.paleto

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import io.flutter.embedding.engine.DartExecutor
import io.flutter.embedding.engine.NotImplemented
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor

    @Before
    fun start() {
        // waiting lives in a companion object and outlives each test, so it is cleared before the
        // activity is built, or ads queued in one test would leak into the next.
        AdLoader.waiting.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine.dartExecutor
    }

    /**
     * The reply is captured while the handler runs; the idle afterwards only runs posted work such
     * as ad deliveries, which land after the reply is recorded.
     */
    private fun send(method: String, arguments: Map<String, Any?>? = null): Any? {
        val reply = dart.send("yk_admob_dialog", method, arguments)
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * The cast throws when no dialog has been shown yet, since getLatestDialog then gives null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AdDialog

    private fun view(id: Int) = dialog().findViewById<View>(id)

    private fun showBannerDialog() {
        send("initialize", mapOf("unitId" to "unit", "adType" to 1))
        send("show")
    }

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    @Test
    fun startRegistersTheChannel() {
        assertTrue(dart.handlers.containsKey("yk_admob_dialog"))
    }

    @Test
    fun initializeRepliesTrueAndPreloadsTheUnit() {
        AdLoader.putUp("unit", NativeAd("Ad", "Body", "Open"))
        assertEquals(true, send("initialize", mapOf("unitId" to "unit")))
        // The one queued ad is drawn at initialize, so preloading happens there and not on show.
        assertTrue(AdLoader.waiting.getValue("unit").isEmpty())
    }

    @Test
    fun initializeWithoutUnitIdRepliesFalseAndKeepsTheDialog() {
        send("initialize", mapOf("unitId" to "unit"))
        val first = MainActivity.getDialog(activity)
        // A call lacking unitId gives false even with adType present, and the dialog built by the
        // first initialize must stay the same instance.
        assertEquals(false, send("initialize", mapOf("adType" to 1)))
        assertSame(first, MainActivity.getDialog(activity))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // destroy is not handled, so the reply is the NotImplemented marker.
        assertSame(NotImplemented, send("destroy"))
    }

    @Test
    fun showBeforeInitializeRepliesTrueAndShowsNothing() {
        assertEquals(true, send("show"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun nativeShowFillsTheDialogFromThePreloadedAd() {
        val image = NativeAd.Image(ColorDrawable(Color.RED))
        val ad = NativeAd("Ad", "Body", "Open", "Maker", image, listOf(image))
        val video = NativeAd("Video", "Body", "Play", images = listOf(image), mediaContent = MediaContent(true))
        // Initialize draws the first ad as the preload; after the first show the second ad becomes
        // the next preload, so the second show displays it and the first ad ends destroyed.
        AdLoader.putUp("unit", ad)
        AdLoader.putUp("unit", video)
        send("initialize", mapOf("unitId" to "unit"))
        assertEquals(true, send("show"))
        assertEquals(listOf("Ad", "Body", "Open", "Maker"), listOf(text(R.id.tv_name), text(R.id.tv_body), text(R.id.tv_call_to_action), text(R.id.tv_etc)))
        // The first ad has an icon and an image but no video, so logo and image show while the
        // media view and the progress view stay gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.iv_logo, R.id.iv_image, R.id.mediaview, R.id.progressView).map { view(it).visibility })

        dialog().dismiss()
        send("show")
        assertEquals("Video", text(R.id.tv_name))
        // The video ad has no advertiser, so tv_etc is INVISIBLE rather than GONE, and its video
        // content swaps the image for the media view.
        assertEquals(listOf(View.INVISIBLE, View.GONE, View.VISIBLE),
            listOf(R.id.tv_etc, R.id.iv_image, R.id.mediaview).map { view(it).visibility })
        assertEquals(listOf(true, false), listOf(ad.isDestroyed, video.isDestroyed))
    }

    @Test
    fun nativeShowWithoutPreloadShowsTheAdOnArrivalAndPreloadsTheNext() {
        // Nothing is queued at initialize, so no preload exists; show then fetches Fetched, fills
        // the dialog when it arrives after the idle and draws Next as the coming preload, emptying
        // the queue.
        send("initialize", mapOf("unitId" to "unit"))
        AdLoader.putUp("unit", NativeAd("Fetched", "Body", "Open"))
        AdLoader.putUp("unit", NativeAd("Next", "Body", "Open"))
        send("show")
        assertEquals("Fetched", text(R.id.tv_name))
        assertEquals(View.GONE, view(R.id.progressView).visibility)
        assertTrue(AdLoader.waiting.getValue("unit").isEmpty())
    }

    @Test
    fun bannerShowPutsOneMediumRectangleInTheContainer() {
        val preloaded = NativeAd("Ad", "Body", "Open")
        AdLoader.putUp("banner", preloaded)
        send("initialize", mapOf("unitId" to "banner", "adType" to 1))
        send("show")
        // The first banner is kept to check that the second show destroys it.
        val first = (view(R.id.view_banner_container) as LinearLayout).getChildAt(0) as AdView
        dialog().dismiss()
        AdLoader.putUp("banner", NativeAd("Ad", "Body", "Open"))
        send("show")
        val container = view(R.id.view_banner_container) as LinearLayout
        val banner = container.getChildAt(0) as AdView
        // A single child after the second show means the old banner is replaced, not stacked.
        assertEquals(1, container.childCount)
        assertSame(AdSize.MEDIUM_RECTANGLE, banner.adSize)
        assertEquals("banner", banner.adUnitId)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(container.visibility, view(R.id.progressView).visibility))
        assertTrue(AdLoader.waiting.getValue("banner").isEmpty())
        // Even with adType 1, ads queued for the unit are drawn, and the one drawn at initialize
        // ends destroyed along with the replaced banner.
        assertTrue(first.isDestroyed && preloaded.isDestroyed)
    }

    @Test
    fun finishButtonAndBackKeyTellDartFinishAndDismiss() {
        showBannerDialog()
        view(R.id.tv_finish).performClick()
        assertFalse(dialog().isShowing)
        send("show")
        // A key other than back must leave the dialog up; only back dismisses and tells Dart.
        dialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(dialog().isShowing)
        dialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog().isShowing)
        // Each dismissal, by button and by back key, invokes finish once on Dart.
        assertEquals(listOf("finish", "finish"), dart.invokedOnDart.map { it.method })
    }

    @Test
    fun reviewButtonDismissesWithoutTellingDart() {
        showBannerDialog()
        view(R.id.tv_review).performClick()
        assertFalse(dialog().isShowing)
        assertTrue(dart.invokedOnDart.isEmpty())
    }
}
