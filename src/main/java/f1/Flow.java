package f1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** The producing half: <b>Flow</b> is a source of values delivered to a collector */
public interface Flow<T> {
	/**
	 * May return the COROUTINE_SUSPENDED marker instead of completing at once.
	 */
	Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}
