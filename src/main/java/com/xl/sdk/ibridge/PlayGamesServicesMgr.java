/*
 * Wraps Play Games sign-in, achievements and leaderboards for one Activity held in a static field.
 * Init must run first: it initializes the Play Games SDK and starts an asynchronous check that
 * sets m_IsLogin, a flag SignIn also updates. IsSignedIn only reads that flag, so it reports false
 * until one of those callbacks has run. The show methods fetch an Intent and start it with request
 * code RC_PGS_UI, while unlock, increment and score submission are sent without waiting for a
 * result.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class PlayGamesServicesMgr {
    static final String TAG = "PlayGamesServicesMgr";
    /**
     * Static, so each constructor call replaces the Activity used by every instance.
     */
    private static Activity m_AC;
    private static PlayGamesServicesMgr m_Inst;
    private static final int RC_PGS_UI = 701;

    private boolean m_IsLogin = false;

    public PlayGamesServicesMgr(Activity Ac) {
        m_AC = Ac;
        Log.i(TAG, "PlayGamesServicesMgr init.");
    }

    /**
     * Not synchronized; after the first call the Activity argument is ignored.
     */
    public static PlayGamesServicesMgr getInstance(Activity Ac) {
        if (m_Inst == null) {
            m_Inst = new PlayGamesServicesMgr(Ac);
        }
        return m_Inst;
    }

    public void Init() {
        PlayGamesSdk.initialize(m_AC);
        GamesSignInClient client = PlayGames.getGamesSignInClient(m_AC);
        Task<AuthenticationResult> task = client.isAuthenticated();
        // Passing the Activity scopes the listener to it, so the Tasks library removes it when
        // that Activity stops.
        task.addOnSuccessListener(m_AC, new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                boolean isAuthenticated = authenticationResult.isAuthenticated();
                Log.d(TAG, "isAuthenticated :" + isAuthenticated);
                if(isAuthenticated) {
                    m_IsLogin = true;
                }
                else{
                    m_IsLogin = false;
                }
            }
        });
    }

    /**
     * Starts an explicit sign-in. A success that reports not authenticated and any failure both
     * leave m_IsLogin false.
     */
    public void SignIn() {
        if (m_AC == null) return;
        Log.i(TAG, "Play games SignIn");
        PlayGames.getGamesSignInClient(m_AC).signIn().addOnSuccessListener(m_AC, new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                boolean isAuthenticated = authenticationResult.isAuthenticated();
                Log.i(TAG, "SignIn complete isAuthenticated :" + isAuthenticated);
                if(isAuthenticated) {
                    m_IsLogin = true;
                }
                else {
                    m_IsLogin = false;
                }
            }
        })
        .addOnFailureListener(m_AC, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                m_IsLogin = false;
                e.printStackTrace();
            }
        });
    }

    public boolean IsSignedIn() {
        if(m_AC == null) return false;
        return  m_IsLogin;
    }

    /**
     * The intent is launched for result with RC_PGS_UI; if fetching it fails, nothing happens.
     */
    public void AchievementsShow() {
        if (m_AC == null) return;
        PlayGames.getAchievementsClient(m_AC).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        m_AC.startActivityForResult(intent, RC_PGS_UI);
                    }
                });
    }

    public void AchievementsUnlock(String achievementId) {
        if(m_AC == null) return;
        PlayGames.getAchievementsClient(m_AC).unlock(achievementId);
    }

    public void AchievementsIncrement(String achievementId, int steps) {
        if(m_AC == null) return;
        PlayGames.getAchievementsClient(m_AC).increment(achievementId, steps);
    }

    public void LeaderboardShow(String leaderboardId) {
        if(m_AC == null) return;
        PlayGames.getLeaderboardsClient(m_AC)
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        m_AC.startActivityForResult(intent, RC_PGS_UI);
                    }
                });
    }

    public void LeaderboardSubmitScrore(String leaderboardId, long score) {
        if(m_AC == null) return;
        PlayGames.getLeaderboardsClient(m_AC).submitScore(leaderboardId, score);
    }
}
