package f1;

import l0.Unit;
import n0.Continuation;

import u0.Function2;

/** Builds a flow from a suspending block */
final class FlowBuildersKt {

	// Wraps the block in a SafeFlow
	public static final <T> Flow<T> createFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
		// Nothing runs here; the block executes only when collected.
		return new SafeFlow<>(function2);
	}

}
