// Stand-in for Google Play services (games): connects like the other clients and keeps the
// player's achievements in memory. Tests define the achievements, as the Play Games console
// would, with defineAchievement.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GamesClient extends GooglePlayServicesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    /** Action of the intent returned by getAchievementsIntent. */
    public static final String ACTION_SHOW_ACHIEVEMENTS =
            "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    // The player's achievements by id, in definition order. Shared by every client, like the
    // server they stand in for.
    private static final Map<String, Achievement> sAchievements =
            new LinkedHashMap<String, Achievement>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public GamesClient(Context context, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failedListener) {
        super(context, callbacks, failedListener);
    }

    /**
     * Defines an achievement (type Achievement.TYPE_*), revealed and with no steps taken. Defining
     * an existing id again replaces it and its progress.
     */
    public static void defineAchievement(String id, String name, String description, int type,
                                         int totalSteps) {
        sAchievements.put(id, new Achievement(id, name, description, type,
                Achievement.STATE_REVEALED, 0, totalSteps));
    }

    /** Removes every defined achievement. */
    public static void clearAchievements() {
        sAchievements.clear();
    }

    /**
     * Answers on the main looper: STATUS_OK and every achievement when connected, else
     * STATUS_CLIENT_RECONNECT_REQUIRED and an empty buffer.
     */
    public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
        final int status;
        final AchievementBuffer buffer;
        // forceReload is ignored: every load reads the shared map, while the library may answer
        // from its cache unless forced.
        if (isConnected()) {
            status = STATUS_OK;
            buffer = new AchievementBuffer(new ArrayList<Achievement>(sAchievements.values()));
        } else {
            status = STATUS_CLIENT_RECONNECT_REQUIRED;
            buffer = new AchievementBuffer(new ArrayList<Achievement>());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAchievementsLoaded(status, buffer);
            }
        });
    }

    /** Unlocks the achievement; an incremental one gets all its steps. Needs a connection. */
    public void unlockAchievement(String id) {
        Achievement a = sAchievements.get(id);
        // Without a connection this stub returns silently, while the library's clients throw
        // IllegalStateException when called before onConnected.
        if (!isConnected() || a == null) {
            return;
        }
        int steps = a.getType() == Achievement.TYPE_INCREMENTAL ? a.getTotalSteps() : 0;
        sAchievements.put(id, new Achievement(id, a.getName(), a.getDescription(), a.getType(),
                Achievement.STATE_UNLOCKED, steps, a.getTotalSteps()));
    }

    /**
     * Adds steps to an incremental achievement, capped at its total; reaching the total unlocks
     * it. Needs a connection.
     */
    public void incrementAchievement(String id, int numSteps) {
        Achievement a = sAchievements.get(id);
        if (!isConnected() || a == null || a.getType() != Achievement.TYPE_INCREMENTAL
                || numSteps <= 0) {
            return;
        }
        int steps = Math.min(a.getTotalSteps(), a.getCurrentSteps() + numSteps);
        int state = steps >= a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState();
        sAchievements.put(id, new Achievement(id, a.getName(), a.getDescription(), a.getType(),
                state, steps, a.getTotalSteps()));
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
