package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat, which no registry here serves: only the call that the
 * app makes, handed on to the framework's own permission prompt.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Passed straight to Activity.requestPermissions here; androidx's ActivityCompat first
        // rejects null or empty permission names.
        activity.requestPermissions(permissions, requestCode);
    }
}
