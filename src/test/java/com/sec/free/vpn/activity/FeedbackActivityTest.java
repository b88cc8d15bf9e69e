/*
 * Tests the feedback screen in two parts. The first submits through the menu item under three
 * setups, checking the toast each time and that only the last, successful one finishes the
 * activity. The second toggles the option views and calls the private buildFeedbackMessage by
 * reflection to check how options, email and text are joined. assertToastAfterSubmit clicks the
 * menu item, runs the main looper and only then reads the latest toast.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import com.sec.free.vpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void submitHasThreeOutcomes() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        activity.findViewById(R.id.feed_problem_group_q2).performClick();

        // The network info is kept so it can be put back later; null makes the shadow connectivity
        // service report no active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertToastAfterSubmit(activity, R.string.feedback_toast_required);
        assertFalse(activity.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A second click clears the option again, as the second test shows, so this submit has no
        // option, a malformed email and no text.
        activity.findViewById(R.id.feed_problem_group_q2).performClick();
        activity.<EditText>findViewById(R.id.feed_user_email).setText("not an e-mail");
        assertToastAfterSubmit(activity, R.string.feedback_toast_no_message);
        assertFalse(activity.isFinishing());

        activity.<EditText>findViewById(R.id.feed_problem_message).setText("It stops at night");
        assertToastAfterSubmit(activity, R.string.feedback_toast_thank);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageJoinsOptionsEmailAndText() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        CheckedTextView q1 = activity.findViewById(R.id.feed_problem_group_q1);
        CheckedTextView q2 = activity.findViewById(R.id.feed_problem_group_q2);
        CheckedTextView q3 = activity.findViewById(R.id.feed_problem_group_q3);
        q1.performClick();
        q2.performClick();
        q3.performClick();
        // Clicking q2 twice leaves it unchecked while q1 and q3 stay checked, so each option
        // toggles on its own rather than as a single choice.
        q2.performClick();
        assertTrue(q1.isChecked());
        assertFalse(q2.isChecked());

        activity.<EditText>findViewById(R.id.feed_user_email).setText("me@example.com");
        activity.<EditText>findViewById(R.id.feed_problem_message).setText("It stops at night");
        String message = ReflectionHelpers.callInstanceMethod(activity, "buildFeedbackMessage");
        // Expected shape: "email:" and the address, then each checked option's text, each followed
        // by "&", and last "others:" with the message; the unchecked q2 must not appear.
        assertTrue(message, message.startsWith("email:me@example.com&" + q1.getText() + "&" + q3.getText() + "&"));
        assertTrue(message, message.endsWith("others:It stops at night"));
        assertFalse(message, message.contains(q2.getText()));

        // With only q3 checked, an address the activity rejects and empty text, the message is
        // q3's text alone, with no email part, no "others:" part and no separator.
        q1.performClick();
        activity.<EditText>findViewById(R.id.feed_user_email).setText("me@example");
        activity.<EditText>findViewById(R.id.feed_problem_message).setText("");
        assertEquals(q3.getText().toString(), ReflectionHelpers.callInstanceMethod(activity, "buildFeedbackMessage"));
    }

    private static void assertToastAfterSubmit(FeedbackActivity activity, int text) {
        shadowOf(activity).clickMenuItem(R.id.feedback_submit);
        // Idling the main looper runs whatever the click posted, so the toast is in place before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }
}
