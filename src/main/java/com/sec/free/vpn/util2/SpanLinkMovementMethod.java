/*
 * Link movement method that highlights a tapped ClickableSpan and fires it. On touch down it
 * paints a white background over the span and selects the span's range. On touch up it calls
 * onClick and strips background spans from that range. Moves, other actions and taps outside links
 * go to Touch.onTouchEvent, so scrolling still works. getInstance lazily creates one shared
 * instance.
 */
package com.sec.free.vpn.util2;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    private static SpanLinkMovementMethod instance;

    public static SpanLinkMovementMethod getInstance()
    {
        if(instance == null)
            instance = new SpanLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // The touch point is converted to text-layout coordinates by subtracting padding and
            // adding scroll; this is needed for the hit test to find the right character when the
            // view is scrolled.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The zero-length query returns the spans covering that offset; if several overlap,
            // only the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                    // The white press highlight is taken off again.
                    for (BackgroundColorSpan span : buffer.getSpans(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), BackgroundColorSpan.class)) {
                        // This removes every BackgroundColorSpan in the link's range, including
                        // any that were there before the press.
                        buffer.removeSpan(span);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    buffer.setSpan(new BackgroundColorSpan(Color.WHITE),buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // The event is consumed, so Touch never sees a down or up that lands on a link.
                return true;
            } else {
                // A down or up outside any link clears the selection before normal touch handling
                // runs.
                Selection.removeSelection(buffer);
            }
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
