/*
 * Runs on the IntentService worker thread. It fetches a GCM token for the handler's sender id,
 * gives the token to the handler to register, then subscribes it to every topic. It records in
 * default shared preferences whether all of that succeeded.
 */
package com.zenrirex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import app.util.RbLogger;

import java.io.IOException;

/**
 * Obtains a GCM token, hands it to the message handler and subscribes it to the topics.
 */
public class MyRegistrationIntentService extends IntentService {

  private static final String[] topics = { "global" };

  public MyRegistrationIntentService() {
    super("MyRegIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    MessageHandler handler = PushProvider.getMessageHandler(this);
    if (handler != null) {
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      boolean success;
      try {
        // The old registration counts as stale only when this run did not come from an instance-id
        // refresh and a token was already marked as sent; for example, an extra of false with a
        // stored true gives true.
        boolean oldRegistrationStale = !intent.getBooleanExtra("ARG_KEY_FROM_INSTANCE_ID", false)
            && sharedPreferences.getBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", false);
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getToken(handler.getSenderId(this), "GCM", null);
        RbLogger.logDebug("MyRegIntentService", "GCM Registration Token received");
        success = handler.registerToken(this, token, oldRegistrationStale);

        if (success)
          subscribeTopics(token);
      } catch (Exception e) {
        RbLogger.logErrorWithThrowable("MyRegIntentService", "Failed to complete token refresh", e);
        // Any exception, including one from a topic subscription, records failure, so the stored
        // flag reflects only the latest attempt.
        success = false;
      }

      // Written even after a failure, which clears a previously stored true.
      sharedPreferences.edit().putBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", success).apply();
    }
  }

  /**
   * Subscribes the token to each topic in {@link #topics}.
   *
   * @param token GCM token
   * @throws IOException if a subscription fails
   */
  private void subscribeTopics(String token) throws IOException {
    for (String topic : topics) {
      GcmPubSub pubSub = GcmPubSub.getInstance(this);
      pubSub.subscribe(token, "/topics/" + topic, null);
    }
  }
}
