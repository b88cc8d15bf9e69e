/*
 * Enumerates the ad slots, one constant per slot, each built with a keyName label and overriding
 * getKey to give the id used for that slot. Most constants return a fixed literal id.
 * SPLASH_AD_KEY and BROWSER_INTERSTITIAL_AD_KEY first pass their keyName to resolveKey and fall
 * back to their literal only when it returns an empty string. toString joins the constant name,
 * keyName and the result of getKey, so printing a constant runs that same lookup.
 */
package ad.loader;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum AdKey {
    BACK_AD_KEY("HOME_BACK_AD") {
        @Override
        String getKey() {
            return "YOUR_BACK_AD_KEY_ID";
        }
    }, BROWSER_HOME_KEY("B_H_K") {
        @Override
        String getKey() {
            return "YOUR_BROWSER_HOME_KEY_ID";
        }
    },


    SPLASH_AD_KEY("NAD_SPLASH") {
        @Override
        String getKey() {
            String key = resolveKey(keyName);
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            return "YOUR_SPLASH_AD_KEY_ID";
        }
    },


    RESULT_AD_KEY("NAD_RESULT_PAGE") {
        @Override
        String getKey() {
            return "YOUR_RESULT_AD_KEY_ID";
        }
    }, APPLOCK_AD_KEY("NAD_APP_LOCK") {
        @Override
        String getKey() {
            return "YOUR_APPLOCK_AD_KEY_ID";
        }
    }, AUTO_BOOST_AD_KEY("NAD_AUTO_BOOSTING") {
        @Override
        String getKey() {
            return "YOUR_AUTO_BOOST_AD_KEY_ID";
        }
    }, UTILITES_AD_KEY("NAD_UTILITIES_PAGE") {
        @Override
        String getKey() {
            return "YOUR_UTILITES_AD_KEY_ID";
        }
    },

    PRE_RESULT_INTERSTITIAL_AD_KEY("IAD_PRE_RESULTS") {
        @Override
        String getKey() {
            return "YOUR_PRE_RESULT_INTERSTITIAL_AD_KEY_ID";
        }
    }, OUTER_INTERSTITIAL_AD_KEY("IAD_OUTER") {
        @Override
        String getKey() {
            return "YOUR_OUTER_INTERSTITIAL_AD_KEY_ID";
        }
    },
    SPLASH_INTERSTITIAL_AD_KEY("IAD_SPLASH") {
        @Override
        String getKey() {
            return "YOUR_SPLASH_INTERSTITIAL_AD_KEY_ID";
        }
    }, SMART_LOCKER_NATIVE_AD_KEY("SML_NATIVE") {
        @Override
        String getKey() {
            return "YOUR_SMART_LOCKER_NATIVE_AD_KEY_ID";
        }
    }, POST_RESULT_INTERSTITIAL_AD_KEY("IAD_POST_RESULTS") {
        @Override
        String getKey() {
            return "YOUR_POST_RESULT_INTERSTITIAL_AD_KEY_ID";
        }
    }, AUTO_BOOST_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        @Override
        String getKey() {
            return "YOUR_AUTO_BOOST_INTERSTITIAL_AD_KEY_ID";
        }
    }, BROWSER_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        @Override
        String getKey() {
            // TextUtils.isEmpty is true for both null and "", so either result from resolveKey
            // leads to the literal below.
            String key = resolveKey(keyName);
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            return "YOUR_BROWSER_INTERSTITIAL_AD_KEY_ID";
        }
    },APP_MANAGER_NATIVE_AD_KEY("APP_MANAGER") {
        @Override
        String getKey() {
            return "YOUR_APP_MANAGER_NATIVE_AD_KEY_ID";
        }
    };

    private static HashMap<String,String> keyCache = new HashMap<>();
    public int priority;


    public String keyName;

    /**
     * Starts at 1 for every constant because the constructor sets it; priority gets no such value
     * and starts at 0.
     */
    public int enabled;

    private static boolean initialized = false;

    /**
     * Each call builds a new, empty, mutable list that is not shared with any caller.
     */
    public static List<String> newKeyList(){
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        // Calls getKey, so for the two constants that consult resolveKey, formatting one also
        // performs that lookup.
        return name() + "(" + keyName + ")key:" + getKey();
    }

    /**
     * Returns an empty string, which sends the getKey overrides that call it to their literal ids.
     */
    public String resolveKey(String keyName){
        return "";
    }

    abstract String getKey();


    /**
     * Enum constructors run once per constant during class initialisation, so keyName and enabled
     * are set before any code can read them.
     */
    AdKey(String keyName) {
        this.keyName = keyName;
        this.enabled = 1;
    }
}
