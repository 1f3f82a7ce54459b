/*
 * Tests DcpGallery's JavaScript methods through UniAppExample, against real files written to a
 * temporary folder and scanned into the SQLite media store. Each test works on a fresh host with
 * storage access and a refused prompt unless it replaces host, seeds files whose modification
 * times lie whole hours before NOW, then calls a method with JSON options and checks the status,
 * paging fields and filename list. The statuses seen are 200 on success, 201 when no location is
 * found, 401 without storage access and 500 when the settings page can't open.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.media.ExifInterface;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fsf.cuh.app.example.UniAppExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DcpGalleryModuleTest {

    /**
     * Whole seconds held in milliseconds, so a modification time survives the media store's
     * seconds: 12345 ms would become 12000 and no longer match add_time.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * image and video scan into whatever host is current, so a test that replaces host must do so
     * before making files.
     */
    private UniAppExample host = new UniAppExample(true, false);

    /** A real image file, added the given number of hours ago, in the media store's volume. */
    private File image(String name, int width, int height, int hoursAgo, String volume) throws Exception {
        File file = folder.newFile(name);
        // A blank image of the given size, written as JPEG for a .jpg name and as PNG otherwise.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.endsWith(".jpg") ? "jpg" : "png", file);
        // hoursAgo 2 puts the file 7,200,000 ms before NOW; the long literal keeps the product
        // from overflowing an int.
        file.setLastModified(NOW - hoursAgo * 3600_000L);
        host.scan(file, volume);
        return file;
    }

    private File video(String name, int hoursAgo) throws Exception {
        // An empty file: only its extension makes it a video, so it is stored with size 0 and no
        // width or height.
        File file = folder.newFile(name);
        file.setLastModified(NOW - hoursAgo * 3600_000L);
        host.scan(file, "external");
        return file;
    }

    private JSONObject call(String method, String options) throws Exception {
        // The module is looked up afresh for every call, so nothing held in a module instance
        // carries over between calls.
        return host.call(host.module("DcpGallery"), method, JSON.parseObject(options));
    }

    private static String filenames(JSONObject result) {
        StringBuilder names = new StringBuilder();
        // Joins each item's filename with commas in answer order; an empty page gives "".
        for (Object item : result.getJSONArray("data")) {
            names.append(names.length() > 0 ? "," : "").append(((JSONObject) item).getString("filename"));
        }
        return names.toString();
    }

    @Test
    public void listsGalleryImagesNewestFirst() throws Exception {
        File photo = image("photo.png", 64, 32, 1, "external");
        image("older.png", 8, 8, 2, "external");

        JSONObject result = call("getGalleryImages", "{}");

        assertEquals(200, result.getIntValue("status"));
        assertEquals(1, result.getIntValue("current"));
        assertEquals(2, result.getIntValue("total"));
        // filename is the title without the extension, and the newest file comes first.
        assertEquals("photo,older", filenames(result));
        JSONObject first = result.getJSONArray("data").getJSONObject(0);
        assertEquals(photo.getAbsolutePath(), first.getString("path"));
        assertEquals(photo.length(), first.getLongValue("size"));
        assertEquals(64, first.getIntValue("width"));
        assertEquals(32, first.getIntValue("height"));
        // creationDate is seconds as a string, while add_time is milliseconds as a number.
        assertEquals(String.valueOf(photo.lastModified() / 1000), first.getString("creationDate"));
        assertEquals(photo.lastModified(), first.getLongValue("add_time"));
        // exif is absent unless the options ask for it.
        assertNull(first.get("exif"));
    }

    @Test
    public void pagesImagesWithDefaultsAndOrder() throws Exception {
        for (int i = 0; i < 22; i++) {
            // img0 is newest (0 hours ago) and img21 oldest, so newest-first order is img0 through
            // img21.
            image("img" + i + ".png", 4, 4, i, "external");
        }

        // count 0 and page 0 fall back to 20 per page and page 1.
        JSONObject defaults = call("getGalleryImages", "{\"count\":0,\"page\":0}");
        assertEquals(1, defaults.getIntValue("current"));
        assertEquals(22, defaults.getIntValue("total"));
        assertEquals(20, defaults.getJSONArray("data").size());

        // Page 3 at 2 per page skips 4 rows, leaving img4,img5.
        assertEquals("img4,img5", filenames(call("getGalleryImages", "{\"count\":2,\"page\":3}")));
        // Oldest first runs img21 down to img0, so skipping 4 rows gives img17,img16.
        assertEquals("img17,img16", filenames(call("getGalleryImages", "{\"count\":2,\"page\":3,\"asc\":true}")));
        // Page 3 at 20 per page starts at row 40, past all 22 rows, so data is empty.
        assertEquals("", filenames(call("getGalleryImages", "{\"count\":20,\"page\":3}")));
    }

    @Test
    public void filtersImagesByVolumeTypeAndTime() throws Exception {
        image("Screenshot_1.png", 4, 4, 1, "external");
        image("photo.png", 4, 4, 3, "external");
        image("ringtone_art.png", 6, 2, 1, "internal");

        // internal:true reads only the internal volume.
        JSONObject internal = call("getGalleryImages", "{\"internal\":true}");
        assertEquals("ringtone_art", filenames(internal));
        String thumb = internal.getJSONArray("data").getJSONObject(0).getString("thumb");
        // The 6x2 image's thumbnail keeps width 6, since PhoneThumbnails never enlarges.
        assertEquals(6, ImageIO.read(new File(thumb.substring("file://".length()))).getWidth());
        // imageType 1 keeps only the Screenshot_ file and 2 only the other one.
        assertEquals("Screenshot_1", filenames(call("getGalleryImages", "{\"imageType\":1}")));
        assertEquals("photo", filenames(call("getGalleryImages", "{\"imageType\":2}")));
        // time -7200 keeps files added within the last two hours: Screenshot_1 (1 h) but not photo
        // (3 h).
        assertEquals("Screenshot_1", filenames(call("getGalleryImages", "{\"time\":-7200}")));
        // Filters combine: within two hours and no screenshot leaves nothing.
        assertEquals("", filenames(call("getGalleryImages", "{\"time\":-7200,\"imageType\":2}")));
    }

    @Test
    public void readsExifAndSkipsImagesWhoseFileIsGone() throws Exception {
        File tagged = image("tagged.jpg", 4, 4, 1, "external");
        // Writes a Make tag into the JPEG so the exif answer has a known value.
        ExifInterface exif = new ExifInterface(tagged.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.saveAttributes();
        // Scanned and then deleted, so its row stays in the store with no file behind it.
        image("gone.png", 4, 4, 2, "external").delete();

        JSONObject result = call("getGalleryImages", "{\"exif\":true}");

        // total counts rows, the deleted file's included, while data lists only files that still
        // exist.
        assertEquals(2, result.getIntValue("total"));
        assertEquals("tagged", filenames(result));
        assertEquals("Maker", result.getJSONArray("data").getJSONObject(0).getJSONObject("exif").getString("Make"));
    }

    @Test
    public void listsGalleryVideosByPageAndTime() throws Exception {
        File clip = video("clip.mp4", 1);
        // 30 hours old, outside the one-day window checked below.
        video("old.mp4", 30);
        // An image, which must not show among the videos.
        image("photo.png", 4, 4, 1, "external");

        JSONObject result = call("getGalleryVideos", "{\"count\":1,\"page\":1}");

        assertEquals(200, result.getIntValue("status"));
        assertEquals(2, result.getIntValue("total"));
        JSONObject first = result.getJSONArray("data").getJSONObject(0);
        assertEquals("clip", first.getString("filename"));
        assertEquals(clip.getAbsolutePath(), first.getString("path"));
        assertEquals(String.valueOf(clip.lastModified() / 1000), first.getString("creationDate"));
        // The empty file gives duration 0 and an empty thumb.
        assertEquals(0, first.getLongValue("duration"));
        assertEquals("", first.getString("thumb"));
        assertEquals("old", filenames(call("getGalleryVideos", "{\"count\":1,\"page\":2}")));
        assertEquals("old,clip", filenames(call("getGalleryVideos", "{\"asc\":true}")));
        // time -86400, one day, keeps clip only.
        assertEquals("clip", filenames(call("getGalleryVideos", "{\"time\":-86400}")));
    }

    @Test
    public void answers401AndPromptsWithoutStorageAccess() throws Exception {
        // No storage access, and the prompt will be refused.
        host = new UniAppExample(false, false);
        File photo = image("photo.png", 4, 4, 1, "external");
        ShadowActivity.PermissionsRequest previous = null;
        // checkPermission runs twice to show each call prompts again rather than once per host.
        for (String method : new String[]{"getGalleryImages", "getGalleryVideos", "checkPermission", "checkPermission"}) {
            JSONObject result = call(method, "{}");
            assertEquals(method, 401, result.getIntValue("status"));
            // Listings answer an empty data array, checkPermission no data at all.
            assertEquals(method.equals("checkPermission") ? null : new JSONArray(), result.getJSONArray("data"));
            ShadowActivity.PermissionsRequest prompt = shadowOf(host.page).getLastRequestedPermission();
            // A new request object each time proves a fresh prompt, not one left from the call
            // before.
            assertNotSame(previous, prompt);
            assertEquals(DcpGalleryModule.REQUEST_CODE, prompt.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, prompt.requestedPermissions);
            previous = prompt;
        }

        // Again no access, but this time the prompt will be allowed.
        host = new UniAppExample(false, true);
        // The new host has its own empty media store, so the file is scanned again.
        host.scan(photo, "external");
        // Still 401 for this call, though its prompt is then allowed; access counts from the next
        // call.
        assertEquals(401, call("getGalleryImages", "{}").getIntValue("status"));
        // Access was granted at the earlier prompt, so checkPermission now answers 200.
        assertEquals(200, call("checkPermission", "{}").getIntValue("status"));
        assertEquals("photo", filenames(call("getGalleryImages", "{}")));
    }

    @Test
    public void parsesLocationOrAnswers201() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubAdminArea("南山区");
        address.setThoroughfare("科技路");
        address.setAddressLine(0, "广东省深圳市南山区科技路1号");
        host.answerLocations(List.of(address));

        // Coordinates are given as strings.
        JSONObject result = call("parseLocation", "{\"latitude\":\"22.54\",\"longitude\":\"113.93\"}");

        assertEquals(200, result.getIntValue("status"));
        assertEquals(JSON.parseObject("{\"country\":\"中国\",\"province\":\"广东省\",\"city\":\"深圳市\",\"area\":\"南山区\","
                + "\"street\":\"科技路\",\"address\":\"广东省深圳市南山区科技路1号\"}"), result.getJSONObject("data"));

        host.answerLocations(List.of());
        // No address found gives 201.
        assertEquals(201, call("parseLocation", "{\"latitude\":\"0\",\"longitude\":\"0\"}").getIntValue("status"));
        host.failLocations("service not available");
        // A geocoder error also gives 201, not a failed call.
        assertEquals(201, call("parseLocation", "{\"latitude\":\"22.54\",\"longitude\":\"113.93\"}").getIntValue("status"));
    }

    @Test
    public void opensTheAppSettingsOrAnswers500() throws Exception {
        assertEquals(200, call("openSettings", "{}").getIntValue("status"));
        // getNextStartedActivity takes the intent off the queue, so later checks see only later
        // starts.
        Intent started = shadowOf(host.page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:fsf.cuh.app", started.getDataString());

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which the module answers with 500.
        shadowOf(host.page.getApplication()).checkActivities(true);
        assertEquals(500, call("openSettings", "{}").getIntValue("status"));
    }
}
