package com.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSkipViewTest {
    @Test
    public void countdownThenSkip() {
        List<String> calls = new ArrayList<>();
        AdSkipView view = new AdSkipView(RuntimeEnvironment.getApplication());
        view.setEnableClickListener(v -> calls.add("click"));
        view.startCountdown(4100L, 1000L, () -> { calls.add("finished"); return kotlin.Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Skip in 4 s", view.getText().toString());
        view.performClick();
        assertFalse(view.getCanSkip());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Skip in 3 s", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("Skip", view.getText().toString());
        assertTrue(view.getCanSkip());
        assertEquals("[finished]", calls.toString());
        view.performClick();
        assertEquals("[finished, click]", calls.toString());
    }
}
