package com.zenrirex.gcm;

import android.content.Context;
import android.os.Bundle;

/**
 * Supplied by the app that uses the library (see PushProvider): it names the push sender, sends
 * registration tokens to its server and handles the push messages.
 */
public interface MessageHandler {

  String getSenderId(Context context);

  /**
   * @param oldRegistrationStale true when a token was already sent to the server and this
   *                             registration was not started with the ARG_KEY_FROM_INSTANCE_ID
   *                             extra set; a token refresh, which sets it, passes false
   * @return true when the token was accepted; the topics are then subscribed
   */
  boolean registerToken(Context context, String token, boolean oldRegistrationStale);

  void handleMessage(Context context, String from, Bundle data);
}
