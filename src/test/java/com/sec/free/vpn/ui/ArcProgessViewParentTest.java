/*
 * Checks ArcProgessViewParent's drawing and its loop animation. A 400 by 400 parent holding a 200
 * by 200 child with the arc_view id is drawn onto a bitmap canvas, and ShadowCanvas records the
 * arcs it draws. The animation is then shown to run only while the parent is attached to a window.
 */
package com.sec.free.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.sec.free.vpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ArcProgessViewParentTest {

    @Test
    public void eachFrameDrawsTheGrowingFadingRingsAndTheLoopLastsWhileInAWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcProgessViewParent parent = new ArcProgessViewParent(activity);
        View arc = new View(activity);
        // The drawn ring's oval begins left of the child with this id, so the rings reach past the
        // child.
        arc.setId(com.magicmotion.vpnman.R.id.arc_view);
        parent.addView(arc, new ConstraintLayout.LayoutParams(200, 200));
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        parent.measure(exactly, exactly);
        parent.layout(0, 0, 400, 400);
        // The negative distance and alpha 128 are set before drawing; the recorded paint carries
        // that alpha.
        parent.setDistance(-50f);
        parent.setLineAlpha(128);

        // Drawing must be enabled, since a ViewGroup with willNotDraw set skips its own onDraw.
        assertFalse(parent.willNotDraw());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        parent.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Each frame draws two arcs, each a full 360-degree ring.
        assertEquals(2, drawn.getArcPaintHistoryCount());
        ShadowCanvas.ArcPaintHistoryEvent ring = drawn.getDrawnArc(0);
        assertEquals(360f, ring.sweepAngle, 0f);
        assertTrue(ring.oval.left < arc.getLeft());
        assertEquals(128, ring.paint.getAlpha());
        // Only the RGB bits are compared, because alpha comes separately from setLineAlpha.
        assertEquals(activity.getResources().getColor(R.color.colorAccent) & 0xffffff, ring.paint.getColor() & 0xffffff);

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(parent, new FrameLayout.LayoutParams(400, 400));
        parent.startLoopAnimation();
        // Detaching stops the loop, and attaching again restarts it.
        content.removeView(parent);
        assertFalse(parent.getAnimation().isStarted());
        content.addView(parent);
        assertTrue(parent.getAnimation().isStarted());
    }
}
