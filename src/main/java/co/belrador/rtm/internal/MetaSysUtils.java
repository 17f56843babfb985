package co.belrador.rtm.internal;

import android.content.Context;
import android.os.Build;

/**
 * Directories of the app and descriptions of the device, handed to the native service when a
 * client is created.
 */
class MetaSysUtils {
    static String getAppStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    static String getDeviceId() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE;
    }

    static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL;
    }

    static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT;
    }
}
