/*
 * Checks the policy screen. The title follows the "webview_is_privacy_policy" extra, the privacy
 * page loads, a link opens in the same WebView, and back steps through the WebView's history
 * before it finishes the activity.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import com.sec.free.vpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void titleByExtraPageLoadsAndBackStepsThroughHistory() {
        // false gives "Terms of Use"; with no extra the screen shows "Privacy Policy", so the
        // privacy page is the default.
        Intent terms = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("webview_is_privacy_policy", false);
        assertEquals("Terms of Use", Robolectric.buildActivity(PrivacyPolicyActivity.class, terms).setup().get()
                .getSupportActionBar().getTitle().toString());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle().toString());
        WebView web = policy.findViewById(R.id.policy_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/privacy-policy.html"));

        // a link in the page opens in the same WebView; the shadow keeps no history of its own
        String link = "http://app.example/terms/more.html";
        // Calls the client as the WebView would for a tapped link; the last loaded URL shows the
        // link was loaded in this view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries, the first back returns to the policy page and the activity
        // stays open.
        pressBack(policy);
        assertEquals(page, web.getUrl());
        assertFalse(policy.isFinishing());
        // With no history left, back finishes the activity.
        pressBack(policy);
        assertTrue(policy.isFinishing());
    }

    /**
     * Sends a full press, down then up, through the activity's key dispatch.
     */
    private static void pressBack(PrivacyPolicyActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
