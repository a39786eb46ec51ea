/*
 * Robolectric tests for registering for GCM and receiving its messages.
 * MyRegistrationIntentService gets a token, hands it to the application's MessageHandler,
 * subscribes topics and stores whether the token was sent. MyGcmListenerService hands received
 * messages to the same handler. PushApp is that handler: it logs each call, and its senderId,
 * accept and failure fields let a test steer the sender id, the result of registerToken and
 * whether handleMessage throws. The helpers run a service with an intent, read the default
 * preferences, pull the token out of the latest logged call and list the topics GcmPubSub stored
 * for a token.
 */
package com.zenrirex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.RBApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.PushApp.class)
public class PushTest
{
    /** An app whose Application is its MessageHandler, as PushProvider finds it. */
    public static class PushApp extends RBApplication implements MessageHandler
    {
        /**
         * One entry per handler call, in the form "token T stale B" or "message from F: TEXT".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * A test sets this to null to stop registration before it reaches the handler.
         */
        String senderId = "sender-1";
        boolean accept = true;
        /**
         * When set, handleMessage throws it after recording the call.
         */
        RuntimeException failure;

        @Override
        public String getSenderId(Context context)
        {
            return senderId;
        }

        @Override
        public boolean registerToken(Context context, String token, boolean oldRegistrationStale)
        {
            calls.add("token " + token + " stale " + oldRegistrationStale);
            return accept;
        }

        @Override
        public void handleMessage(Context context, String from, Bundle data)
        {
            calls.add("message from " + from + ": " + data.getString("text"));
            if (failure != null)
                throw failure;
        }
    }

    private PushApp app;

    @Before
    public void setUp()
    {
        // The instanceof check matters because withNoHandlerNothingHappens runs with a plain
        // RBApplication, and there app stays null.
        if (RuntimeEnvironment.getApplication() instanceof PushApp)
            app = (PushApp) RuntimeEnvironment.getApplication();
    }

    private void register(Intent intent)
    {
        // create() followed by handleIntent() runs one registration synchronously.
        Robolectric.buildIntentService(MyRegistrationIntentService.class, intent).create().handleIntent();
    }

    private SharedPreferences preferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String lastToken()
    {
        // Parses the latest entry, so "token abc stale false" yields "abc"; the latest call must
        // be a token call.
        String call = app.calls.get(app.calls.size() - 1);
        return call.substring("token ".length(), call.indexOf(" stale"));
    }

    private List<String> topicsOf(String token)
    {
        // Copies the topic set GcmPubSub saved under this token into a list; the list is empty
        // when nothing was stored.
        return new ArrayList<>(app.getSharedPreferences(GcmPubSub.PREFS, Context.MODE_PRIVATE)
                .getStringSet(token, Collections.<String>emptySet()));
    }

    private void receive(Intent intent)
    {
        // Delivers the intent through onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationHandsTheTokenToTheHandlerAndSubscribesTheTopics()
    {
        register(new Intent());

        // The first registration reports stale false, subscribes only "/topics/global" and stores
        // true.
        assertTrue(app.calls.get(0).endsWith(" stale false"));
        String token = lastToken();
        assertEquals(List.of("/topics/global"), topicsOf(token));
        assertTrue(preferences().getBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", false));

        // Registering again with the same token reports it as stale, but not when the intent
        // carries ARG_KEY_FROM_INSTANCE_ID.
        register(new Intent());
        assertEquals("token " + token + " stale true", app.calls.get(1));
        register(new Intent().putExtra("ARG_KEY_FROM_INSTANCE_ID", true));
        assertEquals("token " + token + " stale false", app.calls.get(2));
    }

    @Test
    public void aRefusedTokenSubscribesNothingAndAFailureStoresFalse()
    {
        // A refused token gets no topics and false is stored.
        app.accept = false;
        register(new Intent());
        assertTrue(topicsOf(lastToken()).isEmpty());
        assertFalse(preferences().getBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", true));

        app.accept = true;
        register(new Intent());
        assertTrue(preferences().getBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", false));

        // With no sender id the handler is never called, so calls keeps its two entries, and false
        // is stored again.
        app.senderId = null;
        register(new Intent());
        assertEquals(2, app.calls.size());
        assertFalse(preferences().getBoolean("PREF_KEY_SENT_TOKEN_TO_SERVER", true));
    }

    @Test
    @Config(application = RBApplication.class)
    public void withNoHandlerNothingHappens()
    {
        // With no handler, neither service reaches it, and the sent-token preference is never
        // written at all.
        register(new Intent());
        receive(new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("text", "hi"));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("PREF_KEY_SENT_TOKEN_TO_SERVER"));
    }

    @Test
    public void messagesReachTheHandlerUnlessEmptyAndItsErrorsAreOnlyLogged()
    {
        receive(new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender-1").putExtra("text", "hi"));
        assertEquals(List.of("message from sender-1: hi"), app.calls);

        // A message without "text", or with no extras at all, is not passed on, so calls keeps one
        // entry.
        receive(new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender-1"));
        receive(new Intent(GcmListenerService.ACTION_RECEIVE));
        assertEquals(1, app.calls.size());

        // The handler's exception does not escape receive. The call is still recorded, with from
        // null because the intent has no "from".
        app.failure = new IllegalStateException("bad message");
        receive(new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("text", "again"));
        assertEquals("message from null: again", app.calls.get(1));
    }
}
