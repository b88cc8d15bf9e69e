/*
 * Checks that the application logs a first_open event on its first start only, reading the events
 * the app writes to the log under the Answers tag.
 */
package com.sec.free.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lanvarix.ads.RemoteConfigPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void firstOpenIsSentOnTheFirstStartOnly() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first_open {userCountry=default, installer=null}]", events("first_open").toString());
        assertNotEquals(0L, RemoteConfigPrefs.Companion.getInstance(RuntimeEnvironment.getApplication()).getFristInstallTime());

        // the next start, with the prefs the first one stored
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events("featch_firebase").size());
        assertEquals(1, events("first_open").size());
    }

    private static java.util.List<String> events(String name) {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            // Matching the name followed by a space keeps out a longer event name that begins with
            // the same text.
            if (item.msg.startsWith(name + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
