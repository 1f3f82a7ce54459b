package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the uni-app runtime's page instance that a module is bound to; the runtime is a host
 * and is not rebuilt here. getContext() gives the page's Activity.
 */
public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
