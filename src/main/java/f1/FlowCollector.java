package f1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** The consuming half: receives each value of a flow through emit(value) */
public interface FlowCollector<T> {
	/**
	 * As with collect, the result may be the suspended marker.
	 */
	Object emit(T value, Continuation<? super Unit> continuation);
}
