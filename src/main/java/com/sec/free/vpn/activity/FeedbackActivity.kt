/*
 * Runs a feedback form where four toggleable problem options, an optional email and a free-text
 * message are joined into one &-separated string when the toolbar's submit item is chosen.
 * Submission first logs a submit_feedback event to Answers and Firebase Analytics with every user
 * property. It then checks for an available network and a non-empty message, and shows a toast and
 * stops if either check fails; otherwise it thanks the user and closes. A separate row opens the
 * device mail app through a mailto intent.
 */
package com.sec.free.vpn.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import java.util.regex.Pattern

class FeedbackActivity : AppCompatActivity() {
    /**
     * The whole input must match, with surrounding whitespace allowed: word characters with
     * optional dot- or dash-joined parts, an @, alphanumeric domain labels joined by - or ., and a
     * letters-only final label. For example, "a.b@c-d.org" passes and "a@b" fails because it has
     * no dot suffix. Any exception from compiling or matching yields false.
     */
    private fun isValidEmail(email: String): Boolean {
        return try {
            val pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
            val matcher = pattern.matcher(email)
            matcher.matches()
        } catch (e: Exception) {
            false
        }
    }

    private fun buildFeedbackMessage(): String {
        val builder = StringBuilder()
        val edt = findViewById<AppCompatEditText>(R.id.feed_user_email)
        val email = edt.text.toString()
        // An email that is present but fails validation is left out silently rather than rejected.
        if (!TextUtils.isEmpty(email) && isValidEmail(email)) {
            builder.append("email:")
            builder.append(email)
        }
        if (findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1).isChecked) {
            builder.append("&")
            builder.append(findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1).text.toString())
            builder.append("&")
        }
        if (findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2).isChecked) {
            builder.append(findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2).text.toString())
            builder.append("&")
        }
        if (findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3).isChecked) {
            builder.append(findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3).text.toString())
            builder.append("&")
        }
        if (findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4).isChecked) {
            builder.append(findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4).text.toString())
            builder.append("&")
        }
        val problem = findViewById<AppCompatEditText>(R.id.feed_problem_message)
        val problemStr = problem.text.toString()
        // Only a non-empty message adds the others: part; a message alone gives &others:msg, whose
        // leading & is cut below.
        if (!TextUtils.isEmpty(problemStr)) {
            builder.append("&")
            builder.append("others:")
            builder.append(problemStr)
        }
        var message = builder.toString()
        if (message.startsWith("&")) {
            message = message.substring(1, message.length)
        }
        if (message.endsWith("&")) {
            message = message.substring(0, message.length - 1)
        }
        return message
    }

    /**
     * Start email client feedback
     */
    private fun sendFeedbackEmail() {
        // Any failure to start a mail app, such as no activity handling mailto, is caught and
        // reported with a toast instead of crashing.
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:feedback@mail.example")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Secure VPN")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(emailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "No mail app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun submitFeedback() {
        val text = buildFeedbackMessage()

        val answerCustomEvent = CustomEvent("submit_feedback")
        val firebaseBundle = Bundle()
        // Every user property is copied into both the Answers event and the Firebase bundle, so
        // the two services receive the same attributes.
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties.get(key)
            answerCustomEvent.putCustomAttribute(key, value)
            firebaseBundle.putString(key, value)
        }
        Analytics.answers.logCustom(answerCustomEvent)
        // MyApplication.application is asserted non-null inside the try, so a null value, like any
        // other Firebase failure, is printed and swallowed and the checks below still run.
        try {
            FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("submit_feedback", firebaseBundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The event is logged before validation, so it is recorded even when the network check or
        // the empty-message check below stops the submission.
        val connectivityManager = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        if (info == null || !info.isAvailable) {
            Toast.makeText(
                    this.applicationContext,
                    R.string.feedback_toast_required,
                    Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(
                    this.applicationContext,
                    R.string.feedback_toast_no_message,
                    Toast.LENGTH_SHORT).show()
            return
        }

        val bundle = Bundle()
        bundle.putString("problem", text)

        Toast.makeText(this.applicationContext, R.string.feedback_toast_thank, Toast.LENGTH_SHORT).show()
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Each option toggles its own checked state on click; buildFeedbackMessage reads these
        // states only at submit time.
        findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1).isChecked = !findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1).isChecked
            }
        })
        findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2).isChecked = !findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2).isChecked
            }
        })
        findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3).isChecked = !findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3).isChecked
            }
        })
        findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4).isChecked = !findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4).isChecked
            }
        })
        findViewById<LinearLayout>(R.id.mailto).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendFeedbackEmail()
            }
        })
        // Turning off horizontal scrolling and single-line mode lets the message field wrap onto
        // several lines.
        findViewById<AppCompatEditText>(R.id.feed_problem_message).setHorizontallyScrolling(false)
        findViewById<AppCompatEditText>(R.id.feed_problem_message).setSingleLine(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_feedback, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
            // Submitting runs the checks and may close the activity; either way the item is then
            // passed to the default handling.
            R.id.feedback_submit -> submitFeedback()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
