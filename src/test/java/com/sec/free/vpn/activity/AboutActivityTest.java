/*
 * Opens the about screen and checks that the installed version matches BuildConfig and appears in
 * the version text. It then clicks the rate and privacy entries and checks the activity each one
 * starts.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import com.sec.free.vpn.BuildConfig;
import com.sec.free.vpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndOpensStorePageAndPolicy() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertEquals(BuildConfig.VERSION_CODE, info.getLongVersionCode());
        assertEquals("V 3.6.125", activity.<TextView>findViewById(R.id.about_version).getText().toString());

        activity.findViewById(R.id.about_rate).performClick();
        // getNextStartedActivity hands out started intents one at a time in order, so the later
        // call sees only the policy screen's intent.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate entry opens the store's details page for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());

        activity.findViewById(R.id.about_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
