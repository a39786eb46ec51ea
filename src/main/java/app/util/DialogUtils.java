/*
 * Builds and immediately shows an AlertDialog with an optional title, message and single positive
 * button. The int overloads take string resource ids, the String ones take literal text, and the
 * shorter overloads pass a null listener.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    public static void showDialog(final Context context, int title, int bodyMessage, int positiveButton, DialogInterface.OnClickListener positiveListener) {
        // The context must be able to show a window, such as an activity with an AppCompat theme.
        AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        // An id of 0 or less means that part is left out.
        if (title > 0) {
            builder.setTitle(title);
        }
        if (bodyMessage > 0) {
            builder.setMessage(bodyMessage);
        }
        if (positiveButton > 0) {
            builder.setPositiveButton(positiveButton, positiveListener);
        }

        builder.create().show();
    }

    public static void showDialog(final Context context, String title, String bodyMessage, String positiveButton, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        // Only null leaves a part out; an empty string is still set.
        if (title != null) {
            builder.setTitle(title);
        }
        if (bodyMessage != null) {
            builder.setMessage(bodyMessage);
        }
        if (positiveButton != null) {
            // A null listener still gives a button that dismisses the dialog.
            builder.setPositiveButton(positiveButton, positiveListener);
        }

        builder.create().show();
    }


    public static void showDialog(final Context context, int title, int bodyMessage, int positiveButton) {
        showDialog(context, title, bodyMessage, positiveButton, null);
    }

    public static void showDialog(final Context context, String title, String bodyMessage, String positiveButton) {
        showDialog(context, title, bodyMessage, positiveButton, null);
    }

}
