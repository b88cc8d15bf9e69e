/*
 * Builds the FAQ screen under Robolectric and checks its expandable list. There are ten questions
 * with one answer each, and no text may keep an unfilled "%" marker. The first question, its
 * answer and the last answer must match their string resources, and the app name must be filled
 * into questions 5 to 7 and into answer 5.
 */
package com.sec.free.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import com.sec.free.vpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    @Test
    public void showsTenQuestionsWithTheAppName() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ExpandableListAdapter adapter = activity.<ExpandableListView>findViewById(R.id.list).getExpandableListAdapter();
        String appName = activity.getString(R.string.app_name);

        assertEquals(10, adapter.getGroupCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(1, adapter.getChildrenCount(i));
            // A "%" left in a question or answer would mean a format string was shown without its
            // arguments filled in.
            assertFalse(adapter.getGroup(i).toString().contains("%"));
            assertFalse(adapter.getChild(i, 0).toString().contains("%"));
        }
        assertEquals(activity.getString(R.string.faq_need_vpn), adapter.getGroup(0));
        assertEquals(activity.getString(R.string.faq_need_vpn_summary), adapter.getChild(0, 0));
        // Indexes 5, 6 and 7 inclusive: three questions must carry the app name.
        for (int i = 5; i <= 7; i++) {
            assertTrue(adapter.getGroup(i).toString().contains(appName));
        }
        assertTrue(adapter.getChild(5, 0).toString().contains(appName));
        assertEquals(activity.getString(R.string.faq_add_them_summary), adapter.getChild(9, 0));
    }
}
