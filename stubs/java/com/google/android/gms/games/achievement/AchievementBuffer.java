// Stand-in for Google Play services (games achievements): the achievements of one load.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AchievementBuffer {
    private List<Achievement> mAchievements;

    public AchievementBuffer(List<Achievement> achievements) {
        mAchievements = new ArrayList<Achievement>(achievements);
    }

    public int getCount() {
        return mAchievements.size();
    }

    public Achievement get(int position) {
        return mAchievements.get(position);
    }

    /** Empties the buffer; the Achievement objects taken from it stay valid. */
    public void close() {
        mAchievements = Collections.emptyList();
    }
}
