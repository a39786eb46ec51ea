/*
 * Linear search helpers that return the first item a Predicate accepts.
 */
package app.util;

import java.util.Collection;

public class CollectionUtils {

    public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
        return findOrDefault(collection, predicate, null);
    }

    public static <T> T findOrDefault(Collection<T> collection, Predicate<T> predicate, T defaultValue) {
        // A null collection or predicate skips the loop and yields defaultValue. After the first
        // match, later duplicates are ignored. In find, a matched null item looks the same as no
        // match.
        T result = defaultValue;

        if (collection != null && predicate != null) {
            for (T item : collection) {
                if (predicate.test(item)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

}
