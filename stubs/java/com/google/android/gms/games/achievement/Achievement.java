// Stand-in for Google Play services (games achievements): a snapshot of one achievement.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    public static final int STATE_UNLOCKED = 0;
    /**
     * The library also has a hidden state. This stub has none, so every achievement is either
     * revealed or unlocked.
     */
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final String mName;
    private final String mDescription;
    private final int mType;
    private final int mState;
    private final int mCurrentSteps;
    private final int mTotalSteps;

    public Achievement(String id, String name, String description, int type, int state,
                       int currentSteps, int totalSteps) {
        mId = id;
        mName = name;
        mDescription = description;
        mType = type;
        mState = state;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
