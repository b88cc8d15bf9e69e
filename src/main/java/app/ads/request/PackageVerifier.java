/*
 * Reads the app's package name by reflection, hashes it with MD5 into lowercase hex and compares
 * the result with a fixed digest. verify calls isPackageValid, which chains readPackageName and
 * encryptToMD5. When the digests differ, verify never returns.
 */
package app.ads.request;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 验证包名，如果验证失败，则死机
 *
 */
public class PackageVerifier {

    private static String readPackageName(Context context) {
        String packageName;
        try {
            // 通过反射调用 getPackageName
            String command = "g" + "e" + "t" + "P".toUpperCase() + "a" + "c" + "k" + "a" + "g" + "e" + "N".toUpperCase() + "a" + "m" + "e";
            Method method;
            method = context.getClass().getMethod(command);
            packageName = (String) method.invoke(context);
            return packageName;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean isPackageValid(Context context) {
        String packageName = readPackageName(context);
        String encryptPackage = encryptToMD5(packageName);

        String realPackage = "84e0121e60055b2710036ddfdb6a6640";

        return encryptPackage.equals(realPackage);
    }

    private static String encryptToMD5(String text) {
        try {
            MessageDigest mDigest;
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(text.getBytes());

            byte[] mDigestBytes = mDigest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte mDigestByte : mDigestBytes) {
                // Masking with 0xff maps the signed byte to 0..255, so negative bytes don't print
                // as ffffffxx. The padding turns 0x0a from "a" into "0a", giving 32 hex characters
                // for 16 digest bytes.
                String hex = Integer.toHexString(0xff & mDigestByte);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void verify(Context context) {
        if (!isPackageValid(context)) {
            boolean needCrash = true;
            // crash is always false, so the loop never ends and the calling thread spins forever.
            while (needCrash) {
                boolean crash = false;

                if (crash) {
                    needCrash = false;
                }
            }
        }
    }
}
