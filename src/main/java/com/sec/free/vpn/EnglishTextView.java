/*
 * A TextView that, in each of its three constructors, takes the typeface TypefaceHelper returns
 * from getEnglishTypeface for the view's context, so views inflated from XML and views built in
 * code look the same.
 */
package com.sec.free.vpn;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class EnglishTextView extends TextView {

    public EnglishTextView(Context context) {
        super(context);
        this.initialize();
    }

    public EnglishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public EnglishTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    private void initialize() {
        Typeface typeface = TypefaceHelper.getInstance(this.getContext()).getEnglishTypeface();
        this.setTypeface(typeface);
    }

}
