/*
 * Receives GCM push messages and passes each non-empty payload to the handler that PushProvider
 * supplies, logging any exception the handler throws instead of letting it escape.
 */
package com.zenrirex.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import app.util.RbLogger;

public class MyGcmListenerService extends GcmListenerService {

  @Override
  public void onMessageReceived(String from, Bundle bundle) {
    super.onMessageReceived(from, bundle);

    MessageHandler handler = PushProvider.getMessageHandler(this);
    if (handler != null && bundle != null) {
      try {
        if (!bundle.isEmpty())
          handler.handleMessage(this, from, bundle);
      } catch (Exception e) {
        RbLogger.logErrorWithThrowable("MyGcmListenerService", "Error processing message", e);
      }
    }
  }
}
