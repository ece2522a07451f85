/*
 * Robolectric tests that drive MainActivity through its real layout. Each test seeds the stored
 * best time in the "MyPref" shared preferences, builds the activity, then clicks buttons and
 * advances the paused main looper to step through the countdown. The extension helpers read view
 * text, visibility and button background colours. playRound chains a start click, a three-second
 * idle and a tap on the single red target. Because prefs opens the same application preferences
 * file, the assertions see both what launch writes before setup and what the activity writes after
 * a round.
 */
package com.obsavik.testmyreactiontime

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val prefs by lazy { RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE) }

    private fun launch(storedBest: Int = 0): MainActivity {
        // commit writes synchronously, so the value is stored before setup() runs onCreate; the
        // default 0 stands for no stored best, which must show as empty text.
        prefs.edit().putInt("key_name2", storedBest).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility
    private fun MainActivity.targets() = listOf(R.id.button2, R.id.button3, R.id.button4).map { findViewById<Button>(it) }
    /**
     * Assumes every target's background is a ColorDrawable; any other background makes this cast
     * throw and fail the test.
     */
    private fun Button.color() = (background as ColorDrawable).color

    /** Starts a round, runs the countdown, waits a little and taps the red target. */
    private fun MainActivity.playRound() {
        findViewById<Button>(R.id.button).performClick()
        // Three seconds covers the whole countdown traced in roundTimesTheTapOnTheRedTarget (one
        // idle, then three more seconds), after which exactly one target is red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val red = targets().single { it.color() == Color.RED }
        // Real wall-clock time passes here, unlike idleFor, which only moves the paused looper's
        // clock.
        Thread.sleep(20)
        red.performClick()
    }

    @Test
    fun opensWithStoredBestAndAdBanner() {
        val fresh = launch()
        assertEquals("", fresh.text(R.id.record))
        assertEquals(View.GONE, fresh.visibility(R.id.recordms))
        assertNotNull(fresh.findViewById<View>(R.id.adView).background)

        // This launch reuses the same preferences file and overwrites the stored best with 250.
        val returning = launch(storedBest = 250)
        assertEquals("250", returning.text(R.id.record))
        assertEquals(View.VISIBLE, returning.visibility(R.id.recordms))
    }

    @Test
    fun roundTimesTheTapOnTheRedTarget() {
        val activity = launch()
        val start = activity.findViewById<Button>(R.id.button)
        start.performClick()
        assertEquals("Get Ready", activity.text(R.id.timetext))
        assertFalse(start.isClickable)
        assertTrue(activity.targets().all { it.color() == Color.WHITE })

        val looper = shadowOf(Looper.getMainLooper())
        // idle() runs only the tasks already due without advancing the clock, so all three targets
        // show the first countdown number.
        looper.idle()
        // distinct().single() fails unless all three targets show the same number; for example, 3
        // here means target 0 must read 2 after one second.
        val first = activity.targets().map { it.text.toString().toInt() }.distinct().single()
        assertEquals(".", activity.text(R.id.timetext3))
        assertEquals(View.GONE, activity.visibility(R.id.timetext4))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals((first - 1).toString(), activity.targets()[0].text.toString())
        assertEquals("..", activity.text(R.id.timetext3))

        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("Click!!!", activity.text(R.id.timetext))
        assertEquals("", activity.text(R.id.timetext3))
        val (red, white) = activity.targets().partition { it.color() == Color.RED }
        assertTrue(red.single().isClickable)
        assertTrue(white.size == 2 && white.none { it.isClickable })

        Thread.sleep(20)
        red.single().performClick()
        // matchEntire needs the whole text to be digits plus " ms", so "143 ms" gives "143"; any
        // other shape fails the test through !!.
        val time = Regex("(\\d+) ms").matchEntire(activity.text(R.id.timetext))!!.groupValues[1]
        assertTrue(start.isClickable)
        assertFalse(red.single().isClickable)
        assertEquals(time, activity.text(R.id.record))
        assertEquals("0%", activity.text(R.id.timetext4))
        assertEquals(View.VISIBLE, activity.visibility(R.id.timetext4))
        assertEquals(time.toInt(), prefs.getInt("key_name2", 0))
    }

    @Test
    fun fasterTimeBecomesTheBestAndSlowerKeepsIt() {
        // A best of 100000 is slower than any round here, so the new time must replace it and show
        // a green plus sign.
        val faster = launch(storedBest = 100000)
        faster.playRound()
        val time = faster.text(R.id.timetext).removeSuffix(" ms")
        assertTrue(faster.text(R.id.timetext4).startsWith("+"))
        assertEquals(Color.GREEN, faster.findViewById<TextView>(R.id.timetext4).currentTextColor)
        assertEquals(time, faster.text(R.id.record))
        assertEquals(time.toInt(), prefs.getInt("key_name2", 0))

        // A best of 1 is expected to stay ahead of a round that includes a 20 ms sleep, so it is
        // kept and the difference shows as a red minus percentage.
        val slower = launch(storedBest = 1)
        slower.playRound()
        assertTrue(slower.text(R.id.timetext4).matches(Regex("-\\d+%")))
        assertEquals(Color.RED, slower.findViewById<TextView>(R.id.timetext4).currentTextColor)
        assertEquals("1", slower.text(R.id.record))
        assertEquals(1, prefs.getInt("key_name2", 0))
    }

    @Test
    fun resetClearsTheBest() {
        val activity = launch(storedBest = 250)
        activity.findViewById<Button>(R.id.reset).performClick()
        assertEquals("", activity.text(R.id.record))
        assertEquals(View.GONE, activity.visibility(R.id.recordms))
        // The default of -1 separates a removed key from a stored 0, and the test requires 0 to be
        // written.
        assertEquals(0, prefs.getInt("key_name2", -1))
    }
}
