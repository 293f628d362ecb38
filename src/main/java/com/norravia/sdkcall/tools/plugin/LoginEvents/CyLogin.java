package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;

/**
 * One third-party account platform: init with the host activity, then login, link, unlink or
 * re-link; results come back to Unity through ToUnityResult.
 */
public interface CyLogin {
    void init(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void link();

    void login();

    void unlink();

    void relink();

    void createNew();
}
