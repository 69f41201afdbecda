/*
 * Declares the callbacks for a game Activity's lifecycle events, activity results, configuration
 * changes and state saving. The six lifecycle methods and onActivityResult receive the Activity;
 * the last two carry only the framework object.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 的生命周期, 由 SDK 转给渠道与各插件
 */
public interface GameLifeCycleAble {
    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
