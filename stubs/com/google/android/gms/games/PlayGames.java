// Stand-in for Play Games Services v2's PlayGames entry point: Play services and the Play Games app
// aren't on these machines. The player's state is kept in SharedPreferences.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(prefs(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getPackageName(), prefs(activity));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getPackageName(), prefs(activity));
    }

    static SharedPreferences prefs(Activity activity) {
        return activity.getApplicationContext().getSharedPreferences("standin_gms_games", Context.MODE_PRIVATE);
    }
}
