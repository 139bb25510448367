/*
 * Configures the engine activity for this game. A static block hands the engine this app's string
 * resource ids, music is preloaded from the music folder, and the post-install intent relaunches
 * this activity.
 */
package com.selnedor.game;

import android.content.Intent;

import com.selnedor.game.ge.GameEngineActivity;

/**
 * The game's activity: names its resources and music folder for the engine activity.
 */
public class MainActivity extends GameEngineActivity {

    static {
        // These are inherited static fields, so they are set once when the class loads, ahead of
        // any instance of it.
        R_APP_NAME = R.string.app_name;
        R_APP_DATA_PATH = R.string.app_data_path;
        R_APP_SOUNDS_PATH = R.string.app_sounds_path;
        R_APP_GOOGLE_ADS_ID = R.string.admob_banner_ad_unit_id;
        R_APP_HELP_URL = R.string.app_help_url;
        R_APP_LEARN_MORE = R.string.app_learn_more;
        R_APP_CANNOT_CONNECT_TITLE = R.string.app_cannot_connect_title;
        R_APP_CANNOT_CONNECT_MESSAGE = R.string.app_cannot_connect_message;
        R_APP_BILLING_NOT_SUPPORTED_TITLE = R.string.app_billing_not_supported_title;
        R_APP_BILLING_NOT_SUPPORTED_MESSAGE = R.string.app_billing_not_supported_message;
    }

    @Override
    protected void preloadAllMusic() {
        loadAllMusicFilesInDirs(new String[] { "music" });
    }

    @Override
    protected Intent getPostInstallIntent() {
        return new Intent(this, MainActivity.class);
    }
}
