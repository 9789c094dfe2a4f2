/*
 * Writes expansion files where the app's expansion lookup finds them, launches the game activity
 * through Robolectric, and reads back the log Robolectric captures. Calls are checked by reading
 * the messages logged under a tag, in order; clearLogs empties the capture first so that a test
 * compares only what came after. Everything here is static and works on Robolectric's shared
 * application and log.
 */
package com.peltania.z2common;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part in tests and in the launcher: what Google Play and Android do around the app,
 * and reading what the stand-ins logged.
 */
final class Z2TestHost {
    /**
     * engineCalls reads this tag, so it must match the tag the engine calls are logged under.
     */
    static final String ENGINE = "Z2EngineStandIn";

    /**
     * Writes an expansion file (a zip of name, content pairs) for version code 1 where Google Play
     * puts it.
     */
    static File putObb(boolean main, String... entries) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Built with the same Helpers calls that APKExpansionSupport uses, so a lookup with
        // version code 1 finds this file.
        File obb = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, main, 1)));
        obb.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        // entries alternate name and content: ("a.txt", "hi") gives one entry a.txt holding two
        // UTF-8 bytes. No entries gives an empty zip, and an odd count throws on the last name.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return obb;
    }

    /** Puts the main .obb in place and launches the activity as Android does. */
    static ActivityController<Z2AndroidGameActivity> launchGame() throws IOException {
        putObb(true);
        return launch();
    }

    static ActivityController<Z2AndroidGameActivity> launch() {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // focus change follows, as on a device once the window shows.
        return Robolectric.buildActivity(Z2AndroidGameActivity.class).setup().windowFocusChanged(true);
    }

    /** The messages logged under tag, in order. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The calls the native engine stand-in received, in order, less the stderr pipe's: it comes
     * from a thread of its own, at no fixed point.
     */
    static List<String> engineCalls() {
        List<String> calls = logs(ENGINE);
        calls.removeAll(Collections.singleton("pipeSTDERRtoLogcat()"));
        return calls;
    }

    static void clearLogs() {
        // Clears every tag, not only ENGINE.
        ShadowLog.clear();
    }
}
