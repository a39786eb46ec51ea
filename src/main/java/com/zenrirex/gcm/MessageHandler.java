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
   * @param oldRegistrationStale true when an earlier token was sent and this one replaces it
   * @return true when the token was accepted; the topics are then subscribed
   */
  boolean registerToken(Context context, String token, boolean oldRegistrationStale);

  void handleMessage(Context context, String from, Bundle data);
}
