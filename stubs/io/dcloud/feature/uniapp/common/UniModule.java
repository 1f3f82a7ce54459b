package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app runtime's module base. The runtime is a host and is not rebuilt here: it
 * sets mUniSDKInstance on each module it creates and forwards the page's permission answers to it.
 */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
