/*
 * Lazily creates a single RemoteConfigManager. Its first getInstance call sets up the Firebase
 * Remote Config singleton with default settings and the XML defaults resource. fetchRemoteConfig
 * then fetches and activates remote values and only logs the outcome; nothing is returned to the
 * caller.
 */
package com.misaza.strategy.tower.util;

import android.util.Log;

import com.misaza.strategy.tower.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {
  private FirebaseRemoteConfig remoteConfig;
  private static RemoteConfigManager instance;

  private RemoteConfigManager() {
  }

  /**
   * initRemoteConfig runs once, right after construction, so remoteConfig is set before
   * fetchRemoteConfig can be reached through the instance.
   */
  public static RemoteConfigManager getInstance() {
    if (null == instance) {
      instance = new RemoteConfigManager();
      instance.initRemoteConfig();
    }
    return instance;
  }

  private void initRemoteConfig() {
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .build();
    remoteConfig = FirebaseRemoteConfig.getInstance();
    // Both setters return tasks that are not awaited, so a fetch started right after getInstance
    // may begin before they finish.
    remoteConfig.setConfigSettingsAsync(configSettings);
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
  }

  public void fetchRemoteConfig() {
    // The Boolean result of the task is not read; the log only tells whether the
    // fetch-and-activate task completed without error, under the tag zf_bug.
    remoteConfig.fetchAndActivate()
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
              @Override
              public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                  Log.i("zf_bug", "firebase Config Fetch success");
                } else {
                  Log.i("zf_bug", "firebase Config Fetch failed");
                }
              }
            });
  }

}
