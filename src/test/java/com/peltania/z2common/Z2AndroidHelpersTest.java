/*
 * Tests static helpers that take no context argument, so most tests launch the game first. The
 * helpers cover URL opening through the package manager and plist parsing. They also cover MD5
 * over a byte prefix and the folders, resources and free space that Z2AndroidAppInfo reports. Two
 * more checks are the emulator check, whose result is cached in a static field, and the
 * main-thread runnable queue. Static state such as that cache is reset by reflection, so the order
 * of tests does not matter.
 */
package com.peltania.z2common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidHelpersTest {

    @Test
    public void urlIsOpenableOnlyWhenAnActivityHandlesItAndOpensAsANewTask() throws Exception {
        Z2TestHost.launchGame();
        String url = "http://example.com/page";
        // No activity resolves the URL yet, so it cannot be opened; a null URL gives false rather
        // than an exception.
        assertFalse(Z2AndroidUrlHandler.canOpenURLString(url));
        assertFalse(Z2AndroidUrlHandler.canOpenURLString(null));
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity with a VIEW/DEFAULT filter for the http scheme, which is what
        // makes the URL resolvable.
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, filter);
        assertTrue(Z2AndroidUrlHandler.canOpenURLString(url));

        Z2AndroidUrlHandler.openUrlString(url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK as well as the VIEW action and the parsed
        // URL.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void plistLoadsAFileAndGivesNullForAMissingOneAndMd5HashesTheGivenLength() throws Exception {
        File file = File.createTempFile("z2plist", ".plist");
        FileWriter writer = new FileWriter(file);
        writer.write("<plist version=\"1.0\"><dict><key>name</key><string>z2</string></dict></plist>");
        writer.close();
        // A top-level dict of key and string pairs becomes a map of strings.
        assertEquals(Collections.singletonMap("name", "z2"), new Z2Plist(file.getAbsolutePath()).getProperties());
        file.delete();
        // Once the file is deleted, loading gives null properties rather than throwing.
        assertNull(new Z2Plist(file.getAbsolutePath()).getProperties());
        // Only the given number of bytes is hashed, so "abcdef" with length 3 must match the
        // digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Z2AndroidMD5.MD5Encode("abcdef".getBytes("UTF-8"), 3));
        // Here the length covers all five bytes, and the expected digest starts with zeros, which
        // checks that leading zero hex digits are kept.
        assertEquals("0034e0923cc38887a57bd7b1d4f953df", Z2AndroidMD5.MD5Encode("abc18".getBytes("UTF-8"), 5));
    }

    @Test
    public void appInfoFindsResourcesFoldersAndSpaceAndKeepsOnlyThisVersionsExtractFolder() throws Exception {
        Z2AndroidGameActivity activity = Z2TestHost.launchGame().get();
        assertEquals("Z2 Game", Z2AndroidAppInfo.getResourceString("z2_activity_name"));
        // An unknown resource name gives a null string and the identifier 0.
        assertNull(Z2AndroidAppInfo.getResourceString("no_such_name"));
        assertEquals(Integer.valueOf(0), Z2AndroidAppInfo.getResourceIdentifier("no_such_name", "string"));

        String packageName = "com.peltania.z2common";
        assertEquals(new File(Environment.getExternalStorageDirectory(), packageName), Z2AndroidAppInfo.getExternalBundleDirectory());
        File internal = new File(activity.getFilesDir(), packageName);
        assertEquals(internal, Z2AndroidAppInfo.getInternalDataDirectory());
        // The so-called external cache directory is the package-named folder under the app's
        // internal cache dir.
        assertEquals(new File(activity.getCacheDir(), packageName), Z2AndroidAppInfo.getExternalCacheDirectory());
        File extract = new File(internal, "extract");
        // The extract folder for the current version is named "1".
        assertEquals(new File(extract, "1"), Z2AndroidAppInfo.getExtractedBundleAssetDirectory());

        new File(extract, "0/old").mkdirs();
        new File(extract, "2/new").mkdirs();
        new File(extract, "1/kept").mkdirs();
        // Any sibling version folders are deleted, and the current one is left in place with its
        // contents.
        Z2AndroidAppInfo.setupExtractedBundleAssetDirectory();
        assertEquals(Arrays.asList("1"), Arrays.asList(extract.list()));
        assertTrue(new File(extract, "1/kept").isDirectory());

        // Registers 2,000,000 total, 1,500,000 free and 1,000,000 available blocks; the expected
        // 4,096,000,000 is 1,000,000 available blocks × 4,096 bytes, so free but unavailable
        // blocks are not counted.
        ShadowStatFs.registerStats(internal, 2000000, 1500000, 1000000);
        assertEquals(4096000000L, Z2AndroidAppInfo.getAvailableDiskspace());

        // The native error message comes back as the message of a RuntimeException.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> Z2AndroidAppInfo.nativeExceptionHandler("engine failed"));
        assertEquals("engine failed", thrown.getMessage());
    }

    @Test
    public void emulatorIsToldByTheProductOnceAndCached() {
        // -1 clears the cached result so the next call inspects Build.PRODUCT.
        ReflectionHelpers.setStaticField(Z2AndroidAppInfo.class, "cached_isEmulator", -1);
        ShadowBuild.setProduct("google_sdk");
        assertTrue(Z2AndroidAppInfo.isAndroidEmulator());
        ShadowBuild.setProduct("walleye");
        // Still true after the product changes, because the first answer was cached.
        assertTrue(Z2AndroidAppInfo.isAndroidEmulator());
        ReflectionHelpers.setStaticField(Z2AndroidAppInfo.class, "cached_isEmulator", -1);
        assertFalse(Z2AndroidAppInfo.isAndroidEmulator());
        // Resets the cache again so later tests do not inherit the "not emulator" answer.
        ReflectionHelpers.setStaticField(Z2AndroidAppInfo.class, "cached_isEmulator", -1);
    }

    @Test
    public void mainThreadRunnablesRunInOrderThenTheQueueIsEmpty() {
        final List<String> ran = new ArrayList<String>();
        Z2AndroidGameLib.queueMainThreadRunnable(() -> ran.add("first"));
        Z2AndroidGameLib.queueMainThreadRunnable(() -> ran.add("second"));
        Z2AndroidGameLib.processMainThreadRunnables();
        // The second pass runs nothing, which shows the first pass emptied the queue in the order
        // the items were added.
        Z2AndroidGameLib.processMainThreadRunnables();
        assertEquals(Arrays.asList("first", "second"), ran);
    }
}
