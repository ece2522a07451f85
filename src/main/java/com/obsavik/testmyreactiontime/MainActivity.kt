/*
 * Runs a reaction-time game on one screen and keeps the best time in shared preferences. onCreate
 * loads a banner ad, restores the saved best time into the record view, and wires a reset button
 * and a start button. Start runs a three-second countdown, then turns one of three buttons red at
 * random and stamps the start time. Tapping that button measures the elapsed milliseconds, shows
 * the percent difference against the record, replaces the record only if the new time is faster,
 * saves it, and re-enables start. All of these closures share local vars declared in onCreate.
 */
package com.obsavik.testmyreactiontime

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlin.random.Random

/**
 * All state lives in local variables and views captured by the listeners set up in onCreate, not
 * in fields.
 */
class MainActivity : AppCompatActivity() {
    /**
     * lateinit, so it must be assigned from the layout before loadAd is called, which onCreate
     * does in that order.
     */
    lateinit var mAdView : AdView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialization runs before the first ad request is built and loaded; the empty lambda
        // ignores the completion callback.
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The local names are offset from the view ids: button1 is R.id.button2, button2 is
        // R.id.button3 and button3 is R.id.button4. These are the three target buttons used in the
        // countdown and round.
        val button1:Button = findViewById(R.id.button2)
        val button2:Button = findViewById(R.id.button3)
        val button3:Button = findViewById(R.id.button4)
        val recordmstext:TextView = findViewById(R.id.recordms)
        // The label beside the record stays hidden until a record exists, whether restored here or
        // set in a round.
        recordmstext.visibility = View.GONE
        val timetext:TextView = findViewById(R.id.timetext)
        timetext.text = ""
        val record:TextView = findViewById(R.id.record)
        record.text = ""

        // The same preferences and the single editor created next are reused by the reset button
        // and by every round's tap listener.
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences(
            "MyPref",
            MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        // A stored 0, which is also the default when the key is missing, means no record. Reset
        // writes 0 for that reason.
        val best = sharedPref.getInt("key_name2", 0)
        if(best != 0) {
            recordmstext.visibility = View.VISIBLE
        }
        if(best == 0) {
            record.text = ""
        } else {
            record.text = best.toString()
        }

            // Reset clears the visible record and stores 0. The next round then takes the
            // first-run path, because the record text is empty.
            findViewById<Button>(R.id.reset).setOnClickListener {

                record.text = ""
                // The first apply is Kotlin's scope function and returns the editor. The second is
                // SharedPreferences.Editor.apply, which commits the change asynchronously.
                editor.apply {
                    putInt("key_name2", 0)
                }.apply()
                recordmstext.visibility = View.GONE
            }

        // These vars are captured and written by whichever tap listener the round installs.
        // starttime is set in onFinish and read later in the tap listener.
        var starttime = 0L
        var endtime: Long
        var timeinms: Long
        var differenceins:Double = 0.0

        // One press starts one round. The start button stays unclickable until the red button is
        // tapped, so rounds cannot overlap.
        findViewById<Button>(R.id.button).setOnClickListener {
            val b1:Button = findViewById(R.id.button)
            b1.isClickable = false
            val b2:Button = findViewById(R.id.button2)
            // Resets the target buttons to white, clearing the red left by the previous round.
            b2.setBackgroundColor(Color.WHITE)
            val b3:Button = findViewById(R.id.button3)
            b3.setBackgroundColor(Color.WHITE)
            val b4:Button = findViewById(R.id.button4)
            b4.setBackgroundColor(Color.WHITE)
            val text1:TextView = findViewById(R.id.timetext)
            text1.text = "Get Ready"

            // Counts down 3000 ms with a tick about every 1000 ms, then onFinish starts the timed
            // part of the round.
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished : Long) {
                    // Integer division plus one shows whole seconds left. For example, 2999 ms
                    // gives 2 + 1 = 3, and 999 ms gives 0 + 1 = 1.
                    val time = (millisUntilFinished / 1000) + 1
                    button1.text = time.toString()
                    button2.text = time.toString()
                    button3.text = time.toString()
                    val text4:TextView = findViewById(R.id.timetext3)
                    // Appends one dot per tick. onFinish clears this text when the countdown ends.
                    text4.text = text4.text.toString() + "."
                    val text5: TextView = findViewById(R.id.timetext4)
                    // Hides the percent result from the previous round; a successful tap makes it
                    // visible again.
                    text5.visibility = View.GONE
                }

                override fun onFinish() {
                    timetext.text = "Click!!!"
                    // Makes all three targets unclickable. Calling setOnClickListener below makes
                    // the chosen button clickable again, so only the red one responds.
                    button1.isClickable = false
                    button2.isClickable = false
                    button3.isClickable = false
                    button1.text = ""
                    button2.text = ""
                    button3.text = ""
                    // The upper bound is exclusive, so randomnum is 1, 2 or 3. Each value picks
                    // one of the three branches below.
                    val randomnum = Random.nextInt(1, 4)
                    // Taken just before the red button is shown, so the measured time runs from
                    // this moment to the tap.
                    starttime = System.currentTimeMillis()
                    if(randomnum == 1) {
                        val b2:Button = findViewById(R.id.button2)
                        b2.setBackgroundColor(Color.RED)
                        // Installed fresh each round on the chosen button. It reads the record
                        // text, updates it, and saves it.
                        b2.setOnClickListener {
                            endtime = System.currentTimeMillis()
                            timeinms = endtime - starttime
                            if(findViewById<TextView>(R.id.record).text != "") {
                                // Ratio of this time to the stored record. For example, 300 ms
                                // against a 250 ms record gives 1.2, and 200 ms gives 0.8.
                                differenceins = (timeinms / (findViewById<TextView>(R.id.record).text.toString()).toDouble())
                                if(differenceins > 1) {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    // Slower than the record, so the result is negative. A ratio
                                    // of 1.2 gives (1 − 1.2) × 100 = −20, shown as "-20%" in red.
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.RED)
                                    val text5: TextView = findViewById(R.id.recordms)
                                    text5.visibility = View.VISIBLE
                                } else {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    // Equal or faster gives a non-negative value. A ratio of 0.8
                                    // gives 20, shown as "+20%" in green.
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "+$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.GREEN)
                                }
                            } else {
                                // First run: the time becomes the record, so the ratio is exactly
                                // 1 and the next lines show "0%".
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                                differenceins = (timeinms / ((findViewById<TextView>(R.id.record).text.toString()).toDouble()))
                                val text3: TextView = findViewById(R.id.timetext4)
                                val differencein = (-(differenceins - 1) * 100).toInt()
                                text3.text = "$differencein%"
                                val text4: TextView = findViewById(R.id.timetext4)
                                text4.setTextColor(Color.GREEN)
                                recordmstext.visibility = View.VISIBLE
                            }
                            // Replaces the record only when strictly faster. On the first-run path
                            // the record already equals timeinms, so it is left as is.
                            if((findViewById<TextView>(R.id.record).text == "") || (timeinms < findViewById<TextView>(R.id.record).text.toString().toLong())) {
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                                recordmstext.visibility = View.VISIBLE
                            }
                            timetext.text = "$timeinms ms"
                            // Stores the record text as an Int under the same key that onCreate
                            // reads at startup.
                            editor.apply {
                                putInt("key_name2", findViewById<TextView>(R.id.record).text.toString().toInt())
                            }.apply()
                            // Re-enables the start button pressed at the beginning of the round,
                            // allowing a new round.
                            findViewById<Button>(R.id.button).isClickable = true
                            // Stops further taps on this button from re-timing the same round.
                            b2.isClickable = false
                            val text3: TextView = findViewById(R.id.timetext4)
                            // Shows the percent result that was hidden during the countdown ticks.
                            text3.visibility = View.VISIBLE
                        }
                    } else if(randomnum == 2) {
                        val b2:Button = findViewById(R.id.button3)
                        b2.setBackgroundColor(Color.RED)
                        b2.setOnClickListener {
                            endtime = System.currentTimeMillis()
                            timeinms = endtime - starttime
                            if(findViewById<TextView>(R.id.record).text != "") {
                                differenceins = (timeinms / (findViewById<TextView>(R.id.record).text.toString()).toDouble())
                                if(differenceins > 1) {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.RED)
                                    val text5: TextView = findViewById(R.id.recordms)
                                    text5.visibility = View.VISIBLE
                                } else {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "+$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.GREEN)
                                }
                            } else {
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                                differenceins = (timeinms / ((findViewById<TextView>(R.id.record).text.toString()).toDouble()))
                                val text3: TextView = findViewById(R.id.timetext4)
                                val differencein = (-(differenceins - 1) * 100).toInt()
                                text3.text = "$differencein%"
                                val text4: TextView = findViewById(R.id.timetext4)
                                text4.setTextColor(Color.GREEN)
                                recordmstext.visibility = View.VISIBLE
                            }
                            if((findViewById<TextView>(R.id.record).text == "") || (timeinms < findViewById<TextView>(R.id.record).text.toString().toLong())) {
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                            recordmstext.visibility = View.VISIBLE
                        }
                            timetext.text = "$timeinms ms"
                            editor.apply {
                                putInt("key_name2", findViewById<TextView>(R.id.record).text.toString().toInt())
                            }.apply()
                            findViewById<Button>(R.id.button).isClickable = true
                            b2.isClickable = false
                            val text3: TextView = findViewById(R.id.timetext4)
                            text3.visibility = View.VISIBLE
                        }
                    } else if(randomnum == 3) {
                        val b2:Button = findViewById(R.id.button4)
                        b2.setBackgroundColor(Color.RED)
                        b2.setOnClickListener {
                            endtime = System.currentTimeMillis()
                            timeinms = endtime - starttime
                            if(findViewById<TextView>(R.id.record).text != "") {
                                differenceins = (timeinms / (findViewById<TextView>(R.id.record).text.toString()).toDouble())
                                if(differenceins > 1) {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.RED)
                                    val text5: TextView = findViewById(R.id.recordms)
                                    text5.visibility = View.VISIBLE
                                } else {
                                    val text3: TextView = findViewById(R.id.timetext4)
                                    val differencein = ((1 - differenceins) * 100).toInt()
                                    text3.text = "+$differencein%"
                                    val text4: TextView = findViewById(R.id.timetext4)
                                    text4.setTextColor(Color.GREEN)
                                }
                            } else {
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                                differenceins = (timeinms / ((findViewById<TextView>(R.id.record).text.toString()).toDouble()))
                                val text3: TextView = findViewById(R.id.timetext4)
                                val differencein = (-(differenceins - 1) * 100).toInt()
                                text3.text = "$differencein%"
                                val text4: TextView = findViewById(R.id.timetext4)
                                text4.setTextColor(Color.GREEN)
                                recordmstext.visibility = View.VISIBLE
                            }
                            if((findViewById<TextView>(R.id.record).text == "") || (timeinms < findViewById<TextView>(R.id.record).text.toString().toLong())) {
                                findViewById<TextView>(R.id.record).text = timeinms.toString()
                                recordmstext.visibility = View.VISIBLE
                            }
                            timetext.text = "$timeinms ms"
                            editor.apply {
                                putInt("key_name2", findViewById<TextView>(R.id.record).text.toString().toInt())
                            }.apply()
                            findViewById<Button>(R.id.button).isClickable = true
                            b2.isClickable = false
                            val text3: TextView = findViewById(R.id.timetext4)
                            text3.visibility = View.VISIBLE
                        }
                    }
                    // Runs after the red button is set up and clears the dots built up during the
                    // countdown.
                    val text5:TextView = findViewById(R.id.timetext3)
                    text5.text = ""
                }
            }.start()
        }
    }
}
