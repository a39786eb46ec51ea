/*
 * Immutable pairing of a value with a time and the TimeUnit that time is measured in; equality and
 * hashing cover all three fields.
 */
package app.rx;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    final T value;

    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        // A null value or unit throws NullPointerException here, which lets equals and hashCode
        // dereference both without checks.
        this.value = Objects.requireNonNull(value, "value is null");
        this.time = time;
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    final long time;

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if(obj instanceof Timed) {
            Timed<?> t = (Timed<?>) obj;

            result = Objects.equals(value, t.value) &&
                    time == t.time &&
                    Objects.equals(unit, t.unit);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int h = value.hashCode();
        // Folds the long into an int by XORing it with itself shifted right 31 bits; for time 1
        // this adds 1.
        h = h * 31 + (int) (time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();

        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }


}
