/*
 * Checks under Robolectric that the built package matches BuildConfig, that its icon, splash
 * drawables and DCloud themes resolve under the app's own package, and that the plugin registry
 * gives the gallery module. It also checks that both WeChat callback pages can be opened from
 * outside the app and close at once. openFromWeChat holds the shared steps: it builds an explicit
 * intent by component name, checks the manifest entry, then creates the page, so each callback
 * test adds only what it expects of the closed page.
 */
package fsf.cuh.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import fsf.cuh.app.example.UniAppExample;
import fsf.cuh.app.wxapi.WXEntryActivity;
import fsf.cuh.app.wxapi.WXPayEntryActivity;

import io.dcloud.uniplugin.DcpGalleryModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageHasBuildConfigVersionResourcesAndModule() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        // VERSION_CODE is an int, widened here to compare with the long that joins
        // versionCodeMajor and versionCode, so this holds only while the major part is 0.
        assertEquals(BuildConfig.VERSION_CODE, info.getLongVersionCode());
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertEquals(app.getString(R.string.app_name), info.applicationInfo.loadLabel(app.getPackageManager()).toString());
        assertFalse(app.getString(R.string.app_name).isEmpty());
        assertEquals(R.drawable.icon, info.applicationInfo.icon);

        Resources resources = app.getResources();
        // The two arrays are read in step, index by index, so a resource added to one must be
        // added to the other at the same position.
        int[] ids = {R.drawable.icon, R.drawable.splash, R.drawable.splash_for_android11, R.style.DCloudActivityTheme,
                R.style.DCloudActivityWithSPlashTheme, R.style.DCloudSplashTheme, R.style.DCloudTranslucentTheme};
        String[] names = {"drawable/icon", "drawable/splash", "drawable/splash_for_android11", "style/DCloudActivityTheme",
                "style/DCloudActivityWithSPlashTheme", "style/DCloudSplashTheme", "style/DCloudTranslucentTheme"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("fsf.cuh.app:" + names[i], resources.getResourceName(ids[i]));
        }
        // Loading the icon, not just naming it, makes the test fail if the drawable can't be
        // loaded.
        resources.getDrawable(R.drawable.icon, null);

        // module() reads assets/dcloud_uniplugins.json, so this proves the registry's DcpGallery
        // entry names DcpGalleryModule.
        assertTrue(new UniAppExample(true, false).module("DcpGallery") instanceof DcpGalleryModule);
    }

    /** Opens the callback page as WeChat does, by its name from outside the app, and gives it once closed. */
    private Activity openFromWeChat(Class<? extends Activity> page) throws Exception {
        // The component is built from the class name, not the class object, so the lookup goes
        // through the manifest as an outside app's intent would.
        Intent intent = new Intent().setComponent(new ComponentName(BuildConfig.APPLICATION_ID, page.getName()))
                .putExtra("_wxapi_baseresp_errcode", 0);
        // getActivityInfo throws NameNotFoundException if the manifest does not declare the page,
        // which fails the test before the exported and theme checks run.
        ActivityInfo declared = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertTrue(declared.exported);
        assertEquals(R.style.DCloudTranslucentTheme, declared.getThemeResource());
        // Only create() runs, so the page must call finish() within onCreate for the next check to
        // pass.
        Activity opened = Robolectric.buildActivity(page, intent).create().get();
        assertTrue(opened.isFinishing());
        return opened;
    }

    @Test
    public void weChatLoginCallbackIsReachableAndCloses() throws Exception {
        openFromWeChat(WXEntryActivity.class);
    }

    @Test
    public void weChatPayCallbackAnswersUnpaid() throws Exception {
        // The shadow keeps the result the page set before finishing; RESULT_CANCELED is the answer
        // for an unpaid order.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(openFromWeChat(WXPayEntryActivity.class)).getResultCode());
    }
}
