package f1;

import l0.Unit;
import n0.Continuation;

/** The consuming half: receives each value of a flow through emit(value) */
public interface FlowCollector<T> {
	/**
	 * As with collect, the result may be the suspended marker.
	 */
	Object emit(T value, Continuation<? super Unit> continuation);
}
