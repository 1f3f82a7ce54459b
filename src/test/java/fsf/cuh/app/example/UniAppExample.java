/*
 * Drives the DcpGallery module as the uni-app host would, inside Robolectric. Each instance owns a
 * set-up page Activity, a registered media store provider, the page's storage permission and the
 * shared geocoder answer. It looks modules up in the plugin registry and calls their JavaScript
 * methods by reflection. After each call it answers any new permission prompt, granting or
 * refusing, and hands the result to the module, so later calls see the changed access. main hands
 * the command line to the nested Run test through system properties; Run parses options, seeds the
 * media store and geocoder, then calls each METHOD in order.
 */
package fsf.cuh.app.example;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import phone.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the uni-app runtime under Robolectric: a page, the phone's media store and geocoder, storage
 * access, and the modules that assets/dcloud_uniplugins.json registers, called as JavaScript would.
 * <pre>
 * UniAppExample [--media DIR] [--no-access] [--allow] [--address "country|province|city|area|street|line"]
 *               [--geocoder-error MESSAGE] METHOD [OPTIONS_JSON] [METHOD [OPTIONS_JSON]]...
 * </pre>
 * --media adds each image and video of DIR to the media store; --no-access starts without storage
 * access, and the user refuses the prompt unless --allow is given.
 */
public class UniAppExample {

    private static final String PLUGINS = "dcloud_uniplugins.json";

    /**
     * Built and taken through setup when the host is made, so each host has its own resumed page,
     * and every module made by module() is bound to it.
     */
    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    public final MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    /**
     * When true, each answer and each prompt outcome is printed to standard output; only the
     * command-line run sets it.
     */
    public boolean print;
    /**
     * Written by the callback of the call in progress and cleared before each call, so a method
     * that never calls back gives null.
     */
    private JSONObject answer;
    private final boolean allowAtPrompt;
    /**
     * The last request answered, compared by identity so that a later call that does not prompt
     * does not get the old request answered again.
     */
    private ShadowActivity.PermissionsRequest answeredPrompt;

    public UniAppExample(boolean storageAccess, boolean allowAtPrompt) {
        this.allowAtPrompt = allowAtPrompt;
        // Access is set on the application's shadow, which the page's permission checks read.
        if (storageAccess) {
            shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            shadowOf(page.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The geocoder's fields are static and outlive a test, so each new host clears them.
        PhoneGeocoder.addresses = List.of();
        PhoneGeocoder.errorMessage = null;
    }

    /** Adds a file to the media store as the phone's media scanner would, or nothing if it is no image or video. */
    public Uri scan(File file, String volume) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension; "photo.PNG"
        // gives "png".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        boolean image = mimeType != null && mimeType.startsWith("image/");
        if (!image && (mimeType == null || !mimeType.startsWith("video/"))) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED is in seconds, from a modification time in milliseconds: 5999 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (image) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read, so width and height come without decoding the pixels;
            // videos get no width or height.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        // volume must be "external" or "internal", as MediaStoreProvider rejects any other name.
        Uri collection = image ? MediaStore.Images.Media.getContentUri(volume) : MediaStore.Video.Media.getContentUri(volume);
        // Gives the new row's uri, with its id appended.
        return page.getContentResolver().insert(collection, values);
    }

    public void answerLocations(List<Address> addresses) {
        // Both setters change the shared static answer, so they reach every Geocoder the module
        // makes until the next host is built; failLocations(null) clears the error.
        PhoneGeocoder.addresses = addresses;
    }

    public void failLocations(String errorMessage) {
        PhoneGeocoder.errorMessage = errorMessage;
    }

    /** The module that assets/dcloud_uniplugins.json registers under the name, bound to the page. */
    public UniModule module(String name) throws Exception {
        JSONObject plugins;
        // The registry is read afresh on every call, so every call returns a new module instance.
        try (InputStream in = page.getAssets().open(PLUGINS)) {
            plugins = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Expected shape: nativePlugins is an array of groups, each with a plugins array whose
        // entries have type, name and class; only entries of type "module" can match.
        for (Object group : plugins.getJSONArray("nativePlugins")) {
            for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                if ("module".equals(plugin.getString("type")) && name.equals(plugin.getString("name"))) {
                    // The class needs a public no-argument constructor; a cast failure or missing
                    // class surfaces as an exception to the caller.
                    UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
                    // Bound before the module is returned, so any method called next already has
                    // the page as its instance.
                    module.mUniSDKInstance = new UniSDKInstance(page);
                    return module;
                }
            }
        }
        throw new IllegalArgumentException("No module " + name + " in " + PLUGINS);
    }

    /**
     * Calls a method that the module offers to JavaScript, with the options when it takes them, and
     * forwards the user's answer when the call prompted for a permission. Gives the module's answer.
     */
    public JSONObject call(UniModule module, String method, JSONObject options) throws Exception {
        // getMethods sees only public methods, inherited ones included; the first with the name
        // and @UniJSMethod is used, so overloads are not told apart.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                answer = null;
                // The callback may run during invoke or later from the permission answer; whatever
                // it is given last is returned, and data that is not a JSONObject throws
                // ClassCastException.
                UniJSCallback callback = data -> {
                    answer = (JSONObject) data;
                    if (print) {
                        System.out.println(method + " -> " + data);
                    }
                };
                // Two parameters are taken as (options, callback); any other count as (callback)
                // alone, and the options are then dropped.
                if (candidate.getParameterCount() == 2) {
                    candidate.invoke(module, options, callback);
                } else {
                    candidate.invoke(module, callback);
                }
                // Done after the method returns, so an answer the module gives from
                // onRequestPermissionsResult replaces the one given first.
                answerPrompt(module);
                return answer;
            }
        }
        throw new IllegalArgumentException("No JavaScript method " + method);
    }

    /**
     * Hands the latest unanswered permission request to the module, with every permission granted
     * or every one refused, as a user would at the system dialog.
     */
    private void answerPrompt(UniModule module) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(page).getLastRequestedPermission();
        // getLastRequestedPermission keeps the last request even after it is answered, so identity
        // with answeredPrompt tells a new prompt from an old one.
        if (prompt == null || prompt == answeredPrompt) {
            return;
        }
        answeredPrompt = prompt;
        int[] grants = new int[prompt.requestedPermissions.length];
        Arrays.fill(grants, allowAtPrompt ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allowAtPrompt) {
            // Granting on the application too makes later permission checks agree with the answer;
            // a refusal leaves access as it was.
            shadowOf(page.getApplication()).grantPermissions(prompt.requestedPermissions);
        }
        if (print) {
            System.out.println("prompt " + Arrays.toString(prompt.requestedPermissions) + " -> " + (allowAtPrompt ? "allowed" : "refused"));
        }
        // Given straight to the module, with the prompt's own request code, in place of the host
        // routing the page's result.
        module.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, grants);
    }

    /** Robolectric loads the run's classes anew in its sandbox, so the command line is handed on through the JVM's properties. */
    private static final String ARGS = "fsf.cuh.app.example.args";

    public static void main(String[] commandLine) {
        // put stores the String[] object itself, which Run casts back; setProperty would take only
        // strings.
        System.getProperties().put(ARGS, commandLine);
        // Running Run through JUnit makes Robolectric build its sandbox; failures print their
        // traces and the exit code is 0 on success, 1 otherwise.
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The example's run inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            // A mutable copy: option and remove take the flags out, leaving only METHOD and
            // OPTIONS_JSON words in order.
            List<String> rest = new ArrayList<>(Arrays.asList((String[]) System.getProperties().get(ARGS)));
            String media = option(rest, "--media");
            String address = option(rest, "--address");
            String geocoderError = option(rest, "--geocoder-error");
            // remove reports whether the flag was there: --no-access is inverted into storage
            // access, and --allow sets the prompt's answer.
            UniAppExample host = new UniAppExample(!rest.remove("--no-access"), rest.remove("--allow"));
            host.print = true;
            if (media != null) {
                File[] files = new File(media).listFiles();
                // listFiles gives no fixed order, so sorting fixes the insertion order and with it
                // the ids; a DIR that is no directory gives null here.
                Arrays.sort(files);
                for (File file : files) {
                    host.scan(file, "external");
                }
            }
            if (address != null) {
                // Limit -1 keeps trailing empty fields, so "a|b|c|d|e|" still has six parts; fewer
                // than six parts throws ArrayIndexOutOfBoundsException.
                String[] parts = address.split("\\|", -1);
                Address found = new Address(Locale.getDefault());
                found.setCountryName(parts[0]);
                found.setAdminArea(parts[1]);
                found.setLocality(parts[2]);
                // area goes to SubAdminArea and city to Locality, the fields the module's
                // parseLocation answer reads them from.
                found.setSubAdminArea(parts[3]);
                found.setThoroughfare(parts[4]);
                found.setAddressLine(0, parts[5]);
                host.answerLocations(List.of(found));
            }
            // Always called, so with no --geocoder-error it sets null and the addresses answer.
            host.failLocations(geocoderError);
            UniModule module = host.module("DcpGallery");
            for (int i = 0; i < rest.size(); i++) {
                String method = rest.get(i);
                // A word starting with { right after a method is its options; otherwise the method
                // gets an empty object.
                boolean hasOptions = i + 1 < rest.size() && rest.get(i + 1).startsWith("{");
                // ++i consumes the options word so the loop does not take it as a method.
                host.call(module, method, hasOptions ? JSON.parseObject(rest.get(++i)) : new JSONObject());
                // Peeking leaves the intent queued rather than taking it.
                Intent started = shadowOf(host.page).peekNextStartedActivity();
                if (method.equals("openSettings") && started != null) {
                    System.out.println("started " + started.getAction() + " " + started.getData());
                }
            }
            // Closes the provider's database once all methods have run.
            host.mediaStore.shutdown();
        }

        /**
         * Takes a flag and the word after it out of rest and gives that word, or null when the
         * flag is absent; a flag last on the line makes the second remove throw
         * IndexOutOfBoundsException.
         */
        private static String option(List<String> rest, String name) {
            int at = rest.indexOf(name);
            if (at < 0) {
                return null;
            }
            rest.remove(at);
            return rest.remove(at);
        }
    }
}
