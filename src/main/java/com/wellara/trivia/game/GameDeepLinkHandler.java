/*
 * Deep-link handler for two card-game aliases. When the link's pname query parameter names one of
 * them, it sends a game-enter tracking event and starts that game's activity. The activity
 * receives a nested "userinfo" bundle with the current user's profile, id and token. Any other or
 * missing pname does nothing.
 */
package com.wellara.trivia.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrGameEnter;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.link.DeepLinkHandler;
import com.wellara.wolf.AppActivity;

public class GameDeepLinkHandler implements DeepLinkHandler {
    @Override
    public String getName() {
        // No primary name is supplied; the aliases below are the only names this handler returns.
        return null;
    }

    @Override
    public String[] getAliases() {
        // "mahjong" and "bridaro" are also the pname values that handle acts on.
        return new String[] {"mahjong", "bridaro"};
    }

    @Override
    public void handle(Activity activity, Uri uri) {
        // A null activity or uri makes the call a no-op.
        if (activity != null && uri != null) {
            String pName = uri.getQueryParameter("pname");
            if (!TextUtils.isEmpty(pName)) {
                if ("mahjong".equals(pName)) {
                    TrackCrGameEnter trackCrGameEnter = new TrackCrGameEnter();
                    trackCrGameEnter.game_name = "mahjong";
                    Trackers.sendTrackData(trackCrGameEnter);
                    // Starts the AppActivity imported at the top of the file.
                    Intent intent = new Intent(activity, AppActivity.class);
                    Bundle bundle = new Bundle();
                    // Portrait, nick and sex are added only when a current user exists. Userid and
                    // token are added in every case.
                    UserModel userModel = UserManager.getInstance().getCurrentUser();
                    if (userModel != null) {
                        bundle.putString("icon", userModel.portrait);
                        bundle.putString("name", userModel.nick);
                        bundle.putString("sex", String.valueOf(userModel.sex));
                    }
                    bundle.putString("userid", String.valueOf(UserManager.getInstance().getUid()));
                    bundle.putString("token", NetworkConfig.getInstance().getToken());
                    // The values travel as one nested bundle under "userinfo", not as separate
                    // top-level extras.
                    intent.putExtra("userinfo", bundle);
                    activity.startActivity(intent);
                } else if ("bridaro".equals(pName)) {
                    TrackCrGameEnter trackCrGameEnter = new TrackCrGameEnter();
                    // The tracked game name for the "bridaro" link is "landlord", not the alias.
                    trackCrGameEnter.game_name = "landlord";
                    Trackers.sendTrackData(trackCrGameEnter);
                    // Uses the fully qualified name because the simple name AppActivity already
                    // refers to the imported class. Apart from this target and the tracked name,
                    // this branch builds the same bundle as the one above.
                    Intent intent = new Intent(activity, com.bridaro.game.ddz.AppActivity.class);
                    Bundle bundle = new Bundle();
                    UserModel userModel = UserManager.getInstance().getCurrentUser();
                    if (userModel != null) {
                        bundle.putString("icon", userModel.portrait);
                        bundle.putString("name", userModel.nick);
                        bundle.putString("sex", String.valueOf(userModel.sex));
                    }
                    bundle.putString("userid", String.valueOf(UserManager.getInstance().getUid()));
                    bundle.putString("token", NetworkConfig.getInstance().getToken());
                    intent.putExtra("userinfo", bundle);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
