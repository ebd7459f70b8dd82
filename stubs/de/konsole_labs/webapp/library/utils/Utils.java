// Stand-in for the maker's web-app library utilities (not served by any registry).
package de.konsole_labs.webapp.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static File getCloudantStoreFile(Context context) {
        return new File(context.getFilesDir(), "cloudant");
    }

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String convertUrlToMD5(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long getUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
