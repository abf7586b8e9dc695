package net.zalrotix.functional;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A supplier for any output.
 *
 * @param <O> the type of results supplied by this supplier
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public interface S<O> extends Supplier<O> {
    /**
     * Convert a {@link Supplier} to {@code S<O>}, or return {@code this} if already {@code S}.
     *
     * <br> Identical to {@link Functionals#s(Supplier)}.
     */
    static <O> S<O> of(Supplier<? extends O> v_o) {
        return Functionals.s(v_o);
    }

    /**
     * Makes this supplier lazy. <br>
     * This function can be used <b>only once</b>!
     */
    default LazySupplier<O> lazy() {
        // The returned wrapper is meant to be called only once, as stated above.
        return LazySupplier.of(this);
    }

    /**
     * Transform the result of this function by an arbitrary operation.
     *
     * @param o_o Function to perform applied <b>after</b> running this
     * @param <O1> Type of the new supplier
     * @return Supplier with additional logic applied <b>after</b> getting this supplier's result.
     * @see Functionals#mapS(Supplier, Function)
     */
    default <O1> S<O1> map(Function<? super O, ? extends O1> o_o) {
        return Functionals.mapS(this, o_o);
    }

    /**
     * Consume the result of this supplier by an arbitrary operation.
     *
     * @return Runnable which would run this function and do nothing with returned value.
     */
    default R mapUnit() {
        // The result of get() is dropped, but the supplier still runs every time the runnable
        // does.
        return this::get;
    }

    /**
     * Run this supplier, and chain another function applied to the same result.
     *
     * @param o_o_o Function which transforms the result into another function, which is then applied to the same result
     * @param <O2> Type of the second supplier
     * @return Supplier with additional logic applied <b>after</b> getting this supplier's result.
     */
    default <O2> S<O2> flatMap(Function<? super O, ? extends Function<? super O, ? extends O2>> o_o_o) {
        // Nothing runs until get() is called on the returned supplier.
        return () -> {
            O o = get();
            // The same result o is used twice, first to pick the function and then as its
            // argument, so this supplier runs only once per get().
            return o_o_o.apply(o).apply(o);
        };
    }

    /**
     * Run some operation, and then run this supplier.
     *
     * @param v_v_v Supplier of the runnable to run <b>before</b> this supplier
     * @return Supplier with some operation applied <b>before</b> getting this supplier's result.
     */
    default S<O> preFlatMap(Supplier<? extends Runnable> v_v_v) {
        return () -> {
            // The runnable is obtained and run before this supplier, so its side effects are
            // visible to get().
            v_v_v.get().run();
            return get();
        };
    }

    /**
     * Peek at the result of this supplier after running.
     *
     * @param peeker Consumer for result of this supplier
     * @return Supplier with <code>peeker</code> applied <b>after</b> getting this supplier's result.
     * @see Functionals#peekSO(S, Consumer)
     */
    default S<O> peek(Consumer<? super O> peeker) {
        return Functionals.peekSO(this, peeker);
    }

    /**
     * Run some operation before running this supplier.
     *
     * @param peeker Runnable which runs along with this supplier
     * @return Supplier with <code>peeker</code> applied <b>before</b> getting this supplier's result.
     * @see Functionals#peekS(Runnable, S)
     */
    default S<O> prePeek(Runnable peeker) {
        return Functionals.peekS(peeker, this);
    }

    /**
     * @return Supplier that will return a constant value.
     * @see Functionals#applyS(Object)
     */
    static <O> S<O> with(O o) {
        // Every call of the returned supplier yields the same instance o.
        return Functionals.applyS(o);
    }

    /**
     * @return Supplier that will return the values of <code>v_o</code>.
     * @see Functionals#s(Supplier)
     */
    static <O> S<O> withS(Supplier<? extends O> v_o) {
        // Same conversion as of(), so an S passed in may come back as-is.
        return Functionals.s(v_o);
    }

    /**
     * Convert this to a function, providing an argument, and ignoring it.
     * Once executing this function, result will be calculated once, and stored for future use.
     *
     * @param <I> Type of the unused argument
     * @return Function that executes once.
     * @see Functionals#ignoreF(S)
     */
    default <I> F<I, O> ignore() {
        // The unused argument is never passed to this supplier.
        return Functionals.ignoreF(this);
    }

    /**
     * Convert this to a 2-argument function, providing 2 arguments, and ignoring them.
     * Once executing this function, result will be calculated once, and stored for future use.
     *
     * @param <I0> Type of the 1st unused argument
     * @param <I1> Type of the 2nd unused argument
     * @return Function that executes once.
     * @see Functionals#ignoreF2(S)
     */
    default <I0, I1> F2<I0, I1, O> ignore2() {
        return Functionals.ignoreF2(this);
    }
}
