/*
 * Public entry points that forward to the builder helpers: flow(block) returns a SafeFlow wrapping
 * the suspending block, and asSafeFlow hands its argument to SafeFlowKt.safeFlow.
 */
package f1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

/** Entry points for building and adapting flows */
public final class FlowKt {

	static public final <T> Flow<T> flow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
		return FlowBuildersKt.createFlow(function2);
	}

	static public final <T> Flow<T> asSafeFlow(final Flow<? extends T> flow) {
		return SafeFlowKt.safeFlow(flow);
	}

}
