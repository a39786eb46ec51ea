/*
 * Single-method test that CollectionUtils uses to pick matching items.
 */
package app.util;

public interface Predicate<T> {

    boolean test(T obj);
}
