// Stand-in for Google Play services (games achievements): the answer to loadAchievements.
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {
    void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
