// Stand-in for net.gotev's upload service config (the registry serves only 3.3, which lacks this
// class): keeps and logs its values.
package net.gotev.uploadservice;

import android.app.Application;
import android.util.Log;

public class UploadServiceConfig {

    private static Application context;
    private static String defaultNotificationChannel;
    private static boolean debug;

    public static void initialize(Application application, String notificationChannel, boolean debugMode) {
        context = application;
        defaultNotificationChannel = notificationChannel;
        debug = debugMode;
        Log.i("UploadServiceConfig", "notification channel " + notificationChannel + ", debug " + debugMode);
    }
}
