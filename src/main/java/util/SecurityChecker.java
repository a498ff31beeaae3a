package util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Root check run at start-up by SplashActivity: a device with a "su" binary in one of the usual
 * places, or a system built with test keys, is reported as compromised and the app does not open.
 */
public class SecurityChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
            "/vendor/bin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su"
    };

    public static boolean isDeviceCompromised(Context context) {
        return hasTestKeys() || hasSuBinary();
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
