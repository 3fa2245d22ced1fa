// Stand-in for Play Games Services v2's PlayGames entry point: Play services and the Play Games app
// aren't on these machines. The player's sign-in is kept in SharedPreferences.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext().getSharedPreferences("standin_gms_games", Context.MODE_PRIVATE));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getPackageName());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getPackageName());
    }
}
