package f1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

/** Builds a flow from a suspending block */
final class FlowBuildersKt {

	// Wraps the block in a SafeFlow
	public static final <T> Flow<T> createFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
		// Nothing runs here; the block executes only when collected.
		return new SafeFlow<>(function2);
	}

}
