/*
 * Wraps a suspending block that receives the collector and its continuation, and runs that block
 * each time the flow is collected.
 */
package f1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/** Implementation class for the safe-flow */
final class SafeFlow<T> extends AbstractFlow<T> {

	private final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

	public SafeFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
		this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) function2;
	}

	@Override
	public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
		Object invoke = this.block.invoke(collector, continuation);
		// A COROUTINE_SUSPENDED marker is passed up so the caller suspends too; any other value
		// the block returns is replaced with Unit.
		return invoke == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? invoke : Unit.INSTANCE;
	}

}
