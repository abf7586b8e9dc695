package net.zalrotix.functional;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A simple runnable that can be referenced by method name.
 */
public interface R extends Runnable {
    /**
     * Converts a {@link Runnable} into {@link R}, or returns {@code this} if already {@code R}.
     *
     * <br> Identical to {@link Functionals#r(Runnable)}.
     */
    static R of(Runnable v_v) {
        return Functionals.r(v_v);
    }

    /**
     * @return A {@link R} instance that does nothing.
     * @see Functionals#r()
     */
    static R noop() {
        return Functionals.r();
    }

    /**
     * Makes this runnable lazy. <br>
     * This function can be used <b>only once</b>!
     */
    default LazyRunnable lazy() {
        return LazyRunnable.of(this);
    }

    /**
     * Map the operation to a supplier.
     *
     * @param v_o Supplier to apply after running this
     * @param <O> Type of the {@link Supplier} to return
     * @return Supplier with additional logic applied <b>after</b> running this runnable.
     */
    default <O> S<O> map(Supplier<? extends O> v_o) {
        return () -> {
            run();
            return v_o.get();
        };
    }

    /**
     * Map the operation to a 1-input function.
     *
     * @param i_v Consumer to apply <b>before</b> running this
     * @param <I> Type of the input
     * @return Consumer with additional logic applied <b>before</b> running this runnable.
     */
    default <I> C<I> preMap(Consumer<? super I> i_v) {
        return i -> {
            i_v.accept(i);
            run();
        };
    }

    /**
     * Run this runnable only when the filter allows it.
     *
     * @param filter Filter to run before running this
     * @return Runnable with additional logic applied <b>before</b> running this runnable.
     * @see Functionals#filterR(Supplier, R)
     */
    default R preFilter(Supplier<Boolean> filter) {
        return Functionals.filterR(filter, this);
    }

    /**
     * Run this runnable, and run the result of <code>v_v_v</code> <b>after</b> this runnable.
     *
     * @param v_v_v Supplier-Runnable sequence to run after this
     * @return Sequenced operation.
     */
    default R flatMap(Supplier<? extends R> v_v_v) {
        return () -> {
            run();
            v_v_v.get().run();
        };
    }

    /**
     * Run the result of <code>v_v_v</code> runnable, and run this runnable <b>after</b> it.
     *
     * @param v_v_v Supplier-Runnable sequence to run before this
     * @return Sequenced operation.
     */
    default R preFlatMap(Supplier<? extends Runnable> v_v_v) {
        return () -> {
            v_v_v.get().run();
            run();
        };
    }

    /**
     * Run the <code>peeker</code> <b>after</b> this runnable.
     *
     * @param peeker Runnable to run <b>after</b> the main runnable
     * @return R with <code>peeker</code> applied <b>after</b> this runnable.
     * @see Functionals#peekR(Runnable, R)
     */
    default R peek(Runnable peeker) {
        return Functionals.peekR(peeker, this);
    }

    /**
     * Run the <code>peeker</code> <b>before</b> this runnable.
     *
     * @param peeker Runnable to run <b>before</b> the main runnable
     * @return R with <code>peeker</code> applied <b>before</b> this runnable.
     * @see Functionals#peekRO(Runnable, R)
     */
    default R prePeek(Runnable peeker) {
        return Functionals.peekRO(peeker, this);
    }

    /**
     * Convert this to a consumer, providing an argument, and ignoring it.
     *
     * @param <I> Type of the unused argument
     * @return Consumer that executes this runnable.
     * @see Functionals#ignoreC(R)
     */
    default <I> C<I> ignore() {
        return Functionals.ignoreC(this);
    }

    /**
     * Convert this to a 2-argument consumer, providing 2 arguments, and ignoring them.
     *
     * @param <I0> Type of the 1st unused argument
     * @param <I1> Type of the 2nd unused argument
     * @return Consumer that executes this runnable.
     * @see Functionals#ignoreC2(R)
     */
    default <I0, I1> C2<I0, I1> ignore2() {
        return Functionals.ignoreC2(this);
    }
}
