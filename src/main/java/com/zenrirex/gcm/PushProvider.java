package com.zenrirex.gcm;

import android.content.Context;

/**
 * Finds the app's MessageHandler: its Application, when that implements MessageHandler.
 */
public final class PushProvider {

  private PushProvider() {
  }

  /**
   * Returns null when the app supplies no handler.
   */
  public static MessageHandler getMessageHandler(Context context) {
    Context app = context.getApplicationContext();
    return app instanceof MessageHandler ? (MessageHandler) app : null;
  }
}
