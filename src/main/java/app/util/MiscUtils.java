/*
 * Small static helpers: reading an asset as text, converting dp to pixels, and null-tolerant size
 * and equality checks.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;

public class MiscUtils {

    public static String readAsset(Context context, String path) {
        return MiscUtils.readAsset(context, path, true);
    }

    /**
     * Returns null on any failure after logging it. readLine strips line terminators, so with
     * containsLines each line gets a newline, including the last one; without it, lines are joined
     * with nothing between.
     */
    public static String readAsset(Context context, String path, boolean containsLines) {

        String s = null;

        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            // Decodes with the default charset, since no charset is passed.
            inputStreamReader =
                    new InputStreamReader(context.getResources().getAssets().open(path));
            reader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if (containsLines) {
                    sb.append("\n");
                }
            }
            s = sb.toString();

        } catch (Exception e) {
            RbLogger.logErrorWithThrowable("Util", "stringFromAsset Exception", e);
        } finally {
            CloseUtils.closeQuietly(inputStreamReader);
            CloseUtils.closeQuietly(reader);
        }
        return s;
    }

    public static int dpToPx(float dp, Context aContext) {
        Resources resources = aContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adds 0.5 before the cast to round to nearest: 10 dp at density 2.625 gives 26.25, then
        // 26.75, then 26.
        double px = dp * metrics.density;
        return (int) (px + 0.5);
    }

    public static int sizeOf(@Nullable Collection collection) {
        // Null counts as empty, giving 0.
        return collection == null ? 0 : collection.size();
    }

    public static int lengthOf(@Nullable Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Null-safe equality; two nulls count as not equal.
     */
    public static boolean equals(Object s1, Object s2) {
        return equalsOrDefault(s1, s2, false);
    }

    /**
     * Null-safe equality; returns defaultIfNull when both are null.
     */
    public static boolean equalsOrDefault(Object s1, Object s2, boolean defaultIfNull) {
        if (s1 == null && s2 == null) {
            return defaultIfNull;
        }

        // With exactly one null the result is false whatever defaultIfNull is; otherwise it is
        // s1.equals(s2).
        return s1 != null && s2 != null && s1.equals(s2);
    }


}
