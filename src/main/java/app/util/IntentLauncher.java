/*
 * Starts an activity for an intent and shows messageIfNoApps as a long toast when the launch
 * throws.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenrirex.rblibv2.R;

public class IntentLauncher {
    private static int noAppsUrlMessage = R.string.no_apps_url;
    private static int noAppsCallMessage = R.string.no_apps_call;
    private static int noAppsEmailMessage = R.string.no_apps_email;
    private static int noAppsMapMessage = R.string.no_apps_map;
    private static int noAppsSmsMessage = R.string.no_apps_sms;

    public static void startActivityOrToast(Context context, Intent intent, String messageIfNoApps) {
        try {
            context.startActivity(intent);
        }
        catch (Exception noActivityFound) {
            Toast.makeText(context, messageIfNoApps, Toast.LENGTH_LONG).show();
        }
    }

}
