/*
 * Lazily builds one shared instance that loads two fonts from the app assets. The main font is
 * chosen by device language, and the English font is always Roboto Regular. Callers get the
 * instance through getInstance, then read either typeface.
 */
package com.sec.free.vpn;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class TypefaceHelper {
    private static Typeface mainTypeface;
    private static TypefaceHelper typefaceHelper;
    private static Typeface englishTypeface;

    /**
     * A language code containing fa selects the IRANSans font; any other language uses Roboto for
     * the main face as well.
     */
    private TypefaceHelper(Context context) {
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        if (locale!=null&&locale.contains("fa")){
            mainTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/IRANSansMobile_Medium.ttf");
        }else {
            mainTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
        }
        englishTypeface=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
        Log.e("TypefaceHelper","locale : "+locale);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context is used
     * only on the first call.
     */
    public synchronized static TypefaceHelper getInstance(Context context) {
        if (typefaceHelper == null) {
            typefaceHelper = new TypefaceHelper(context);
        }
        return typefaceHelper;
    }

    public Typeface getMainTypeface() {
        return mainTypeface;
    }

    public Typeface getEnglishTypeface() {
        return englishTypeface;
    }
}
