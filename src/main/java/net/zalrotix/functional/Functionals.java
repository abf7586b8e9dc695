package net.zalrotix.functional;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Static helpers behind {@link P2}, {@link R}, {@link S} and the other functional types.
 */
public class Functionals {
    // General

    /**
     * @param <T> Type of the input and output
     * @return Function returning its input.
     */
    public static <T> F<T, T> f() {
        return t -> t;
    }

    /**
     * Convert a {@link Function} to {@link F}.
     *
     * @param i_o Function to convert
     * @param <I> Type of the input
     * @param <O> Type of the output
     * @return {@link F} applying <code>i_o</code>.
     */
    public static <I, O> F<I, O> f(Function<I, O> i_o) {
        // This always wraps, even when i_o is already an F. A null i_o throws NullPointerException
        // here, when the method reference is evaluated.
        return i_o::apply;
    }

    /**
     * @param p Predicate to negate
     * @param <I> Type of the input
     * @return Logically opposite predicate.
     */
    public static <I> P<I> not(Predicate<? super I> p) {
        return i -> !p.test(i);
    }

    /**
     * @param o Value, or null
     * @param <O> Type of the value
     * @return {@link Optional} of the value, empty for null.
     */
    public static <O> Optional<O> optional(O o) {
        return Optional.ofNullable(o);
    }

    /**
     * Cast without any check.
     *
     * @param o Value to cast
     * @param <O> Type to cast to
     * @return The same value.
     */
    @SuppressWarnings("unchecked")
    public static <O> O uncheckedCast(Object o) {
        // No check happens here. A wrong type shows up later as a ClassCastException where the
        // caller uses the value at the inferred type.
        return (O) o;
    }

    /**
     * Collect {@link Map.Entry entries} into a {@link Map} that keeps null values; a later equal key
     * replaces an earlier one.
     *
     * @param <K> Type of the keys
     * @param <V> Type of the values
     * @return Collector of entries.
     */
    public static <K, V> Collector<Map.Entry<? extends K, ? extends V>, ?, Map<K, V>> toEntryMap() {
        // HashMap takes null values and a null key, and put replaces the value on an equal key, so
        // unlike Collectors.toMap this never throws on nulls or duplicates. The map does not keep
        // encounter order.
        return Collector.of(
            HashMap::new,
            (map, entry) -> map.put(entry.getKey(), entry.getValue()),
            (map1, map2) -> {
                // Putting the later part over the earlier one keeps the later-key-wins rule when a
                // parallel stream merges parts.
                map1.putAll(map2);
                return map1;
            }
        );
    }

    // Suppliers

    /**
     * Convert a {@link Supplier} to {@link S}, or return it if already {@code S}.
     *
     * @param v_o Supplier to convert
     * @param <O> Type of the supplier
     * @return {@link S} supplying the values of <code>v_o</code>.
     */
    public static <O> S<O> s(Supplier<? extends O> v_o) {
        // S only produces values, so an S of a subtype can serve as is.
        return v_o instanceof S ? uncheckedCast(v_o) : v_o::get;
    }

    /**
     * @param o Value to supply
     * @param <O> Type of the value
     * @return Supplier always returning <code>o</code>.
     */
    public static <O> S<O> applyS(O o) {
        // o is captured once, so every call returns the same instance.
        return () -> o;
    }

    /**
     * @param v_i Supplier to run first
     * @param i_o Function applied to its result
     * @param <I> Type of the supplier
     * @param <O> Type of the result
     * @return Supplier of <code>i_o</code> applied to the result of <code>v_i</code>.
     */
    public static <I, O> S<O> mapS(Supplier<? extends I> v_i, Function<? super I, ? extends O> i_o) {
        // v_i runs on each get, not when the supplier is made.
        return () -> i_o.apply(v_i.get());
    }

    /**
     * @param v_o Supplier to run
     * @param peeker Consumer of its result, run <b>after</b> it
     * @param <O> Type of the supplier
     * @return Supplier with <code>peeker</code> applied after it.
     */
    public static <O> S<O> peekSO(S<O> v_o, Consumer<? super O> peeker) {
        return () -> {
            // peeker sees the value before it is returned. If v_o throws, peeker does not run; if
            // peeker throws, the value is lost.
            O o = v_o.get();
            peeker.accept(o);
            return o;
        };
    }

    /**
     * @param peeker Runnable to run <b>before</b> the supplier
     * @param v_o Supplier to run
     * @param <O> Type of the supplier
     * @return Supplier with <code>peeker</code> applied before it.
     */
    public static <O> S<O> peekS(Runnable peeker, S<O> v_o) {
        return () -> {
            // If peeker throws, v_o is not called.
            peeker.run();
            return v_o.get();
        };
    }

    /**
     * @param v_o Supplier, called once on the first application
     * @param <I> Type of the unused input
     * @param <O> Type of the supplier
     * @return Function ignoring its input and returning the kept result of <code>v_o</code>.
     */
    public static <I, O> F<I, O> ignoreF(S<O> v_o) {
        // The LazySupplier is made outside the lambda so every application shares one. Moving it
        // inside would call v_o on each application.
        LazySupplier<O> lazy = v_o.lazy();
        return i -> lazy.get();
    }

    /**
     * @param v_o Supplier, called once on the first application
     * @param <I0> Type of the 1st unused input
     * @param <I1> Type of the 2nd unused input
     * @param <O> Type of the supplier
     * @return Function ignoring its inputs and returning the kept result of <code>v_o</code>.
     */
    public static <I0, I1, O> F2<I0, I1, O> ignoreF2(S<O> v_o) {
        // This shares one LazySupplier across applications, as in ignoreF.
        LazySupplier<O> lazy = v_o.lazy();
        return (i0, i1) -> lazy.get();
    }

    // Functions

    /**
     * @param i0_o Function of the 1st input
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd, unused input
     * @param <O> Type of the output
     * @return 2-input function applying <code>i0_o</code> to the 1st input.
     */
    public static <I0, I1, O> F2<I0, I1, O> ignoreF2(Function<? super I0, ? extends O> i0_o) {
        // Unlike ignoreF2(S), this overload ignores only the 2nd input.
        return (i0, i1) -> i0_o.apply(i0);
    }

    /**
     * @param i0_i1_o Function to flip
     * @param <I0> Type of the 1st input of <code>i0_i1_o</code>
     * @param <I1> Type of the 2nd input of <code>i0_i1_o</code>
     * @param <O> Type of the output
     * @return Function taking the inputs of <code>i0_i1_o</code> in the opposite order.
     */
    public static <I0, I1, O> F2<I1, I0, O> flipF2(BiFunction<? super I0, ? super I1, ? extends O> i0_i1_o) {
        // The lambda receives the flipped order and passes the original order on: flipping (a, b)
        // -> a - b and applying it to (1, 5) gives 5 - 1 = 4.
        return (i1, i0) -> i0_i1_o.apply(i0, i1);
    }

    /**
     * @param i0 Value for the 1st input
     * @param i0_i1_o Function to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @param <O> Type of the output
     * @return Function with the 1st input permanently applied to it.
     */
    public static <I0, I1, O> F<I1, O> applyF2(I0 i0, BiFunction<? super I0, ? super I1, ? extends O> i0_i1_o) {
        // i0 is captured once and reused for every call.
        return i1 -> i0_i1_o.apply(i0, i1);
    }

    /**
     * @param i0_i1_o Function to apply first
     * @param o_o Function to pass the result to
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @param <O> Type of the intermediate result
     * @param <O2> Type of the final result
     * @return Function applying both sequentially.
     */
    public static <I0, I1, O, O2> F2<I0, I1, O2> mapF2(F2<I0, I1, O> i0_i1_o, Function<? super O, ? extends O2> o_o) {
        return (i0, i1) -> o_o.apply(i0_i1_o.apply(i0, i1));
    }

    // Runnables

    /**
     * Convert a {@link Runnable} to {@link R}, or return it if already {@code R}.
     *
     * @param v_v Runnable to convert
     * @return {@link R} running <code>v_v</code>.
     */
    public static R r(Runnable v_v) {
        // An R is returned as the same object, and anything else is wrapped. A null v_v throws
        // NullPointerException here.
        return v_v instanceof R r ? r : v_v::run;
    }

    /**
     * @return Runnable that does nothing.
     */
    public static R r() {
        return () -> {};
    }

    /**
     * @param filter Filter asked before each run
     * @param v_v Runnable to run
     * @return Runnable running <code>v_v</code> only when <code>filter</code> gives true.
     */
    public static R filterR(Supplier<Boolean> filter, R v_v) {
        return () -> {
            // filter gives a boxed Boolean, and a null from it throws NullPointerException on
            // unboxing.
            if (filter.get()) v_v.run();
        };
    }

    /**
     * @param peeker Runnable to run <b>after</b> <code>v_v</code>
     * @param v_v Runnable to run
     * @return Runnable with <code>peeker</code> applied after it.
     */
    public static R peekR(Runnable peeker, R v_v) {
        return () -> {
            // v_v runs first and peeker after, although peeker is the first argument. If v_v
            // throws, peeker does not run.
            v_v.run();
            peeker.run();
        };
    }

    /**
     * @param peeker Runnable to run <b>before</b> <code>v_v</code>
     * @param v_v Runnable to run
     * @return Runnable with <code>peeker</code> applied before it.
     */
    public static R peekRO(Runnable peeker, R v_v) {
        return () -> {
            // Here peeker runs before v_v, whereas peekR, with the same arguments, runs it after.
            peeker.run();
            v_v.run();
        };
    }

    /**
     * @param v_v Runnable to run
     * @param <I> Type of the unused input
     * @return Consumer ignoring its input and running <code>v_v</code>.
     */
    public static <I> C<I> ignoreC(R v_v) {
        return i -> v_v.run();
    }

    /**
     * @param v_v Runnable to run
     * @param <I0> Type of the 1st unused input
     * @param <I1> Type of the 2nd unused input
     * @return Consumer ignoring its inputs and running <code>v_v</code>.
     */
    public static <I0, I1> C2<I0, I1> ignoreC2(R v_v) {
        return (i0, i1) -> v_v.run();
    }

    // 2-input predicates

    /**
     * Convert a {@link BiPredicate} to {@link P2}, or return it if already {@code P2}.
     *
     * @param p Predicate to convert
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return {@link P2} testing <code>p</code>.
     */
    public static <I0, I1> P2<I0, I1> p2(BiPredicate<? super I0, ? super I1> p) {
        // P2 only consumes its inputs, so a P2 of supertypes can serve as is.
        return p instanceof P2 ? uncheckedCast(p) : p::test;
    }

    /**
     * @param p Predicate to flip
     * @param <I0> Type of the 1st input of <code>p</code>
     * @param <I1> Type of the 2nd input of <code>p</code>
     * @return Predicate taking the inputs of <code>p</code> in the opposite order.
     */
    public static <I0, I1> P2<I1, I0> flipP2(P2<I0, I1> p) {
        return (i1, i0) -> p.test(i0, i1);
    }

    /**
     * @param p Predicate to negate
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Logically opposite predicate.
     */
    public static <I0, I1> P2<I0, I1> not2(P2<I0, I1> p) {
        return (i0, i1) -> !p.test(i0, i1);
    }

    /**
     * @param ps Predicates to check in order, stopping at the first <code>false</code>
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Logical AND of all predicates.
     */
    @SafeVarargs
    public static <I0, I1> P2<I0, I1> and2(P2<? super I0, ? super I1>... ps) {
        return (i0, i1) -> {
            // With no predicates the loop never runs, so the result is true for any inputs.
            for (P2<? super I0, ? super I1> p : ps) if (!p.test(i0, i1)) return false;
            return true;
        };
    }

    /**
     * @param ps Predicates to check in order, stopping at the first <code>true</code>
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Logical OR of all predicates.
     */
    @SafeVarargs
    public static <I0, I1> P2<I0, I1> or2(P2<? super I0, ? super I1>... ps) {
        return (i0, i1) -> {
            // With no predicates the result is false for any inputs.
            for (P2<? super I0, ? super I1> p : ps) if (p.test(i0, i1)) return true;
            return false;
        };
    }

    /**
     * @param i2_i0 Function to transform the 1st input
     * @param i3_i1 Function to transform the 2nd input
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input of <code>p</code>
     * @param <I1> Type of the 2nd input of <code>p</code>
     * @param <I2> Type of the new 1st input
     * @param <I3> Type of the new 2nd input
     * @return Predicate transforming its inputs before applying <code>p</code>.
     */
    public static <I0, I1, I2, I3> P2<I2, I3> mapP2(
        Function<? super I2, ? extends I0> i2_i0, Function<? super I3, ? extends I1> i3_i1, P2<I0, I1> p
    ) {
        // Arguments are evaluated left to right, so i2_i0 runs before i3_i1, and both run before
        // p.
        return (i2, i3) -> p.test(i2_i0.apply(i2), i3_i1.apply(i3));
    }

    /**
     * @param p Predicate to apply
     * @param <I0> Type of the key
     * @param <I1> Type of the value
     * @return Predicate of an entry, testing its key and value with <code>p</code>.
     */
    public static <I0, I1> P<Map.Entry<I0, I1>> byEntry(P2<I0, I1> p) {
        return e -> p.test(e.getKey(), e.getValue());
    }

    /**
     * @param filter Filter for both inputs
     * @param p Predicate to apply when the filter passes
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate giving <code>false</code> without applying <code>p</code> when the filter rejects.
     */
    public static <I0, I1> P2<I0, I1> filterP2(BiPredicate<? super I0, ? super I1> filter, P2<I0, I1> p) {
        // && stops at a rejecting filter, so p never sees inputs the filter rejects.
        return (i0, i1) -> filter.test(i0, i1) && p.test(i0, i1);
    }

    /**
     * @param filter0 Filter for the 1st input
     * @param filter1 Filter for the 2nd input
     * @param p Predicate to apply when both filters pass
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate giving <code>false</code> without applying <code>p</code> when a filter rejects.
     */
    public static <I0, I1> P2<I0, I1> filterP2(
        Predicate<? super I0> filter0, Predicate<? super I1> filter1, P2<I0, I1> p
    ) {
        // filter1 is not asked when filter0 rejects.
        return (i0, i1) -> filter0.test(i0) && filter1.test(i1) && p.test(i0, i1);
    }

    /**
     * @param p Predicate to apply
     * @param peeker Consumer of the result, run <b>after</b> <code>p</code>
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with <code>peeker</code> applied after it.
     */
    public static <I0, I1> P2<I0, I1> peekP2O(P2<I0, I1> p, Consumer<? super Boolean> peeker) {
        return (i0, i1) -> {
            // peeker receives the result after p, and an exception from peeker discards that
            // result.
            boolean o = p.test(i0, i1);
            peeker.accept(o);
            return o;
        };
    }

    /**
     * @param peeker Consumer of both inputs, run <b>before</b> <code>p</code>
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with <code>peeker</code> applied before it.
     */
    public static <I0, I1> P2<I0, I1> peekP2(BiConsumer<? super I0, ? super I1> peeker, P2<I0, I1> p) {
        return (i0, i1) -> {
            // If peeker throws, p is not tested.
            peeker.accept(i0, i1);
            return p.test(i0, i1);
        };
    }

    /**
     * @param i0 Value for the 1st input
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with the 1st input permanently applied to it.
     */
    public static <I0, I1> P<I1> applyP2(I0 i0, P2<I0, I1> p) {
        return i1 -> p.test(i0, i1);
    }

    /**
     * @param i0 Supplier for the 1st input, called on each test
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with the supplier applied to obtain the 1st input.
     */
    public static <I0, I1> P<I1> applyP2S(Supplier<? extends I0> i0, P2<I0, I1> p) {
        // i0.get() runs on every test, so the 1st input may differ from one test to the next.
        return i1 -> p.test(i0.get(), i1);
    }

    /**
     * @param i1 Value for the 2nd input
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with the 2nd input permanently applied to it.
     */
    public static <I0, I1> P<I0> applyP2F(I1 i1, P2<I0, I1> p) {
        return i0 -> p.test(i0, i1);
    }

    /**
     * @param i1 Supplier for the 2nd input, called on each test
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Predicate with the supplier applied to obtain the 2nd input.
     */
    public static <I0, I1> P<I0> applyP2FS(Supplier<? extends I1> i1, P2<I0, I1> p) {
        // i1.get() runs on every test.
        return i0 -> p.test(i0, i1.get());
    }

    /**
     * @param i0 Value for the 1st input
     * @param i1 Value for the 2nd input
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Supplier testing <code>p</code> with both inputs on each call.
     */
    public static <I0, I1> S<Boolean> applyP2(I0 i0, I1 i1, P2<I0, I1> p) {
        // Unlike the 2-argument applyP2, this tests nothing until the supplier is called, and it
        // tests again on each call.
        return () -> p.test(i0, i1);
    }

    /**
     * @param i0 Supplier for the 1st input, called on each test
     * @param i1 Supplier for the 2nd input, called on each test
     * @param p Predicate to apply
     * @param <I0> Type of the 1st input
     * @param <I1> Type of the 2nd input
     * @return Supplier testing <code>p</code> with both supplied inputs on each call.
     */
    public static <I0, I1> S<Boolean> applyP2S(Supplier<? extends I0> i0, Supplier<? extends I1> i1, P2<I0, I1> p) {
        // The 1st supplier is called before the 2nd on each call.
        return () -> p.test(i0.get(), i1.get());
    }
}
