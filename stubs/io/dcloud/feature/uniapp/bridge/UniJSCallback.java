package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback to JavaScript: the runtime is a host and is not rebuilt
 * here, so whoever plays it passes its own.
 */
public interface UniJSCallback {

    /**
     * Only invoke here; the runtime's interface also has invokeAndKeepAlive.
     */
    void invoke(Object data);
}
