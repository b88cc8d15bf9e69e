/*
 * Reads the application label of one fixed package and ends the process when that label matches
 * neither of two fixed strings. The package name and both labels are kept as reversed literals and
 * rebuilt with StringBuilder.reverse at call time. A package that is not installed gives an empty
 * label, which matches neither string, so the process exits.
 */
package ad.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SEZ {
    private static String hz(Context context, String pkgName) {
        try {
            PackageManager pack = context.getPackageManager();
            // 128 is the value of PackageManager.GET_META_DATA.
            ApplicationInfo applicationInfo = pack.getApplicationInfo(pkgName, 128);
            return (String) pack.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Exits the process unless the expected package carries one of the expected labels.
    public static void zh(Context context) {
        String label = hz(context, gp());
        // String.equals is exact and case-sensitive, so a label that differs only in case or
        // spacing also leads to System.exit(0).
        if (!label.equals(gan()) && !label.equals(ganF()))
            System.exit(0);
    }

    private static String gp() {
        return new StringBuilder("namnpv.noitomcigam.moc").reverse().toString();
    }

    private static String gan() {
        return new StringBuilder("naM NPV").reverse().toString();
    }

    private static String ganF() {
        return new StringBuilder("\u0646\u0645 \u0646\u06a9\u0634 \u0631\u062a\u0644\u06cc\u0641").reverse().toString();
    }
}
