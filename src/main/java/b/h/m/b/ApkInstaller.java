/*
 * Exposes one shared ApkInstaller through INSTANCE, and the private constructor prevents any other
 * instance; installApk returns false whatever arguments it gets.
 */
package b.h.m.b;

import android.app.Activity;

public final class ApkInstaller {
    public static final ApkInstaller INSTANCE = new ApkInstaller();

    private ApkInstaller() {}

    public final boolean installApk(Activity activity, String updatePath, String fileName, String mime, int requestCode, String authority) {
        return false;
    }
}
