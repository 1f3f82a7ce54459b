package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat, which no registry here serves: only the call that the
 * app makes, handed on to the framework's own permission check.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Passed straight on here; androidx's ContextCompat throws for a null permission first.
        return context.checkSelfPermission(permission);
    }
}
