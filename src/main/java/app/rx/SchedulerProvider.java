/*
 * Hands out shared RxJava schedulers through static accessors. Each scheduler field is set at
 * class load by a SchedulerHooks init call that receives a Supplier instead of a scheduler. Each
 * supplier reads a static field of its own holder class, so the concrete scheduler is built only
 * when that holder is first touched. computation() and io() pass their field through a
 * SchedulerHooks on-hook on every call, while single() returns its field unchanged.
 */
package app.rx;

import hooks.SchedulerHooks;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;

import scheduling.SingleTaskScheduler;
import scheduling.TrampolineTaskScheduler;

public final class SchedulerProvider {

    /**
     * Static fields initialize in textual order, so this one is set first and newThread last; the
     * accessor methods placed between them do not change that order.
     */
    static final Scheduler trampoline = SchedulerHooks.initTrampolineScheduler(new TrampolineSupplier());

    public static Scheduler computation() {
        return SchedulerHooks.onComputationScheduler(computation);
    }

    static final Scheduler computation = SchedulerHooks.initComputationScheduler(new ComputationSupplier());

    public static Scheduler io() {
        return SchedulerHooks.onIoScheduler(io);
    }

    public static Scheduler single() {
        return single;
    }

    static final Scheduler io = SchedulerHooks.initIoScheduler(new IoSupplier());

    /**
     * Taken straight from SingleTaskScheduler, with no init hook, supplier or holder.
     */
    static final Scheduler single = SingleTaskScheduler.getInstance();

    static final Scheduler newThread = SchedulerHooks.initNewThreadScheduler(new NewThreadSupplier());


    static final class NewThreadSupplier implements Supplier<Scheduler> {

        @Override
        public Scheduler get() {
            return NewThreadHolder.scheduler;
        }
    }

    static final class TrampolineSupplier implements Supplier<Scheduler> {

        @Override
        public Scheduler get() {
            return TrampolineHolder.scheduler;
        }
    }

    static final class ComputationSupplier implements Supplier<Scheduler> {

        @Override
        public Scheduler get() {
            return ComputationHolder.scheduler;
        }
    }

    static final class IoSupplier implements Supplier<Scheduler> {

        @Override
        public Scheduler get() {
            return IoHolder.scheduler;
        }
    }

    // holders create each scheduler only when its supplier is first asked
    static final class NewThreadHolder {

        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class TrampolineHolder {

        static final Scheduler scheduler = new TrampolineTaskScheduler();
    }

    static final class ComputationHolder {

        static final Scheduler scheduler = new ComputationScheduler();
    }

    static final class IoHolder {

        static final Scheduler scheduler = new IoScheduler();
    }
}
