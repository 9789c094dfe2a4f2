/*
 * Tests sign-in, achievements and Google+ sharing through the engine calls that
 * Z2AndroidGameServices and Z2AndroidGooglePlusService send. A Google account is added to the
 * shadow AccountManager when a sign-in should succeed. answerAccountChooser answers the resolution
 * screen that a failed user-started sign-in opens, and serviceCalls runs the main looper before
 * reading the filtered calls.
 */
package com.peltania.z2common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.PlusShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Z2AndroidGameServicesTest {
    private ShadowActivity activity;

    /**
     * Running before and after each test keeps static login flags, the achievement map and defined
     * achievements from carrying over between tests.
     */
    @Before
    @After
    public void resetStatics() {
        Z2AndroidGameServices.loginInitiated = false;
        Z2AndroidGameServices.achievementMap = null;
        GamesClient.clearAchievements();
    }

    private static void addGoogleAccount() {
        // With this account on the device, the next sign-in succeeds.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("p@example.com", "com.google"));
    }

    /** The sign-in, achievement and Google+ calls the engine received since the last call. */
    private static List<String> serviceCalls() {
        // Runs the posted callbacks first, so every call they cause is in the log before
        // filtering.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<String>();
        for (String call : Z2TestHost.engineCalls()) {
            // Only sign-in, achievement and connection-state calls are kept; the lifecycle calls
            // are dropped.
            if (call.matches("(connectionResponse|receiveAchievement|achievementsLoaded|nativeIs).*")) {
                calls.add(call);
            }
        }
        Z2TestHost.clearLogs();
        return calls;
    }

    private List<String> launch() throws Exception {
        activity = shadowOf(Z2TestHost.launchGame().get());
        return serviceCalls();
    }

    /** Answers the account chooser that the failed user-started sign-in opened; RESULT_OK adds an account. */
    private List<String> answerAccountChooser(int resultCode) {
        // Drains the calls made up to the chooser, so the return value holds only the answer's
        // effects.
        serviceCalls();
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        assertEquals(Z2AndroidGameServicesHelper.REQUEST_RESOLVE, chooser.requestCode);
        if (resultCode == Activity.RESULT_OK) {
            // The account must exist before the result arrives, because RESULT_OK connects again
            // at once.
            addGoogleAccount();
        }
        activity.receiveResult(chooser.intent, resultCode, new Intent());
        return serviceCalls();
    }

    @Test
    public void launchSignsInWithTheDevicesGoogleAccount() throws Exception {
        addGoogleAccount();
        // The automatic sign-in at launch succeeds with only connectionResponse(true). The
        // nativeIs call is filtered in, yet the expected list holds none.
        assertEquals(Arrays.asList("connectionResponse(true)"), launch());
        assertTrue(Z2AndroidGameServices.isPlayerAuthenticated());
    }

    @Test
    public void withoutAccountSignInFailsAndUserLoginGoesThroughTheAccountChooser() throws Exception {
        GamesClient.defineAchievement("a1", "First", "Start", Achievement.TYPE_STANDARD, 0);
        // With no account, the automatic sign-in fails and reports the disconnect without opening
        // a chooser.
        assertEquals(Arrays.asList("connectionResponse(false)", "nativeIsDisconnected()"), launch());

        // The user-started login fails too, but this time it opens the chooser; cancelling it
        // gives the same two failure calls.
        Z2AndroidGameServices.initiateLogin();
        assertEquals(Arrays.asList("connectionResponse(false)", "nativeIsDisconnected()"),
                answerAccountChooser(Activity.RESULT_CANCELED));

        Z2AndroidGameServices.initiateLogin();
        // After a successful answer, the achievements are loaded at once, after the connect calls.
        assertEquals(Arrays.asList("connectionResponse(true)", "nativeIsConnected()",
                "receiveAchievement(a1, First, Start, false, false, 0)", "achievementsLoaded()"),
                answerAccountChooser(Activity.RESULT_OK));
        assertTrue(Z2AndroidGameServices.isPlayerAuthenticated());
    }

    @Test
    public void achievementsLoadUnlockAndProgressOnlyAfterALoad() throws Exception {
        GamesClient.defineAchievement("std", "Hero", "Win", Achievement.TYPE_STANDARD, 0);
        GamesClient.defineAchievement("inc", "Grinder", "Win ten", Achievement.TYPE_INCREMENTAL, 10);
        GamesClient.defineAchievement("inc2", "Runner", "Run ten", Achievement.TYPE_INCREMENTAL, 10);
        addGoogleAccount();
        launch();
        // Before any load, the unlock and the progress of 4 have no effect: the first load shows
        // std locked and inc at 0.
        Z2AndroidGameServices.unlockAchievement("std");
        Z2AndroidGameServices.updateAchievementProgress("inc", 4);
        Z2AndroidGameServices.loadAchievements();
        assertEquals(Arrays.asList("receiveAchievement(std, Hero, Win, false, false, 0)",
                "receiveAchievement(inc, Grinder, Win ten, false, true, 0)",
                "receiveAchievement(inc2, Runner, Run ten, false, true, 0)", "achievementsLoaded()"), serviceCalls());

        // After a load, std unlocks and unlocking inc2 takes it to its total of 10. inc shows 7,
        // the last value given, and not the sum 4 + 3 + 6 + 7 = 20.
        Z2AndroidGameServices.updateAchievementProgress("inc", 4);
        Z2AndroidGameServices.unlockAchievement("std");
        Z2AndroidGameServices.unlockAchievement("inc2");
        Z2AndroidGameServices.loadAchievements();
        serviceCalls();
        Z2AndroidGameServices.updateAchievementProgress("inc", 3);
        Z2AndroidGameServices.updateAchievementProgress("inc", 6);
        Z2AndroidGameServices.updateAchievementProgress("inc", 7);
        Z2AndroidGameServices.loadAchievements();
        assertEquals(Arrays.asList("receiveAchievement(std, Hero, Win, true, false, 0)",
                "receiveAchievement(inc, Grinder, Win ten, false, true, 7)",
                "receiveAchievement(inc2, Runner, Run ten, true, true, 10)", "achievementsLoaded()"), serviceCalls());
        assertTrue(Z2AndroidGameServices.isPlayerAuthenticated());

        // The achievements screen is started for a result with REQUEST_ACHIEVEMENTS.
        Z2AndroidGameServices.showFirstPartyAchievements();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
        assertEquals(Z2AndroidGameServices.REQUEST_ACHIEVEMENTS, screen.requestCode);
    }

    @Test
    public void googlePlusLogsInOnRequestAndSharesOnlyWhenSignedIn() throws Exception {
        // No account exists, so Google+ stays disconnected and publishing starts no activity.
        launch();
        Z2AndroidGooglePlusService.publishStory("Top score", "http://example.com/score");
        assertNull(activity.getNextStartedActivity());
        assertFalse(Z2AndroidGooglePlusService.isConnected());

        // connectToService starts the chooser flow; answering OK connects.
        Z2AndroidGooglePlusService.connectToService();
        assertTrue(answerAccountChooser(Activity.RESULT_OK).contains("nativeIsConnected()"));
        assertTrue(Z2AndroidGooglePlusService.isConnected());
        Z2AndroidGooglePlusService.publishStory("Top score", "http://example.com/score");
        // Once signed in, publishing starts a plain-text send intent that carries the story text
        // and the content URL.
        Intent share = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Top score", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://example.com/score"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
    }
}
