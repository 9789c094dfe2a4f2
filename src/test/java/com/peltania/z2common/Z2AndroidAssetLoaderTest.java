/*
 * Shows that launching extracts the packaged plist, whose values Z2AndroidMainBundlePList answers,
 * and that a file already in the folder is kept by a later startSession.
 */
package com.peltania.z2common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidAssetLoaderTest {

    @Test
    public void mainBundlePlistIsExtractedOncePerVersionCodeAndAnswersItsValues() throws Exception {
        Z2TestHost.launchGame();
        assertEquals("z2-chartboost-app-id", Z2AndroidMainBundlePList.get("ChartboostAppID"));
        assertEquals("z2-chartboost-app-signature", Z2AndroidMainBundlePList.get("ChartboostAppSignature"));

        // Overwrites the extracted file directly; because it now exists, startSession reads this
        // content instead of the packaged asset.
        FileOutputStream out = new FileOutputStream(
                new File(Z2AndroidAppInfo.getExtractedBundleAssetDirectory(), "MainBundleInfo.plist"));
        out.write("<plist><dict><key>ChartboostAppID</key><string>kept</string></dict></plist>".getBytes("UTF-8"));
        out.close();
        Z2AndroidMainBundlePList.startSession();
        assertEquals("kept", Z2AndroidMainBundlePList.get("ChartboostAppID"));
    }
}
