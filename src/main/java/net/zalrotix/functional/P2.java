package net.zalrotix.functional;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A predicate with 2 inputs.
 *
 * @param <I0> type of the 1st input of this function
 * @param <I1> type of the 2nd input of this function
 */
public interface P2<I0, I1> extends BiPredicate<I0, I1> {
    /**
     * Convert a {@link BiPredicate} to {@code P2<I0, I1>}, or return {@code this} if already {@code P2}. <br><br>
     * Identical to {@link Functionals#p2}.
     */
    static <I0, I1> P2<I0, I1> of(BiPredicate<? super I0, ? super I1> p) {
        // The argument may be any BiPredicate accepting supertypes of both inputs; the conversion
        // is delegated so this and Functionals.p2 cannot drift apart.
        return Functionals.p2(p);
    }

    /**
     * @return Flipped 2-input predicate.
     * @see Functionals#flipP2
     */
    default P2<I1, I0> flip() {
        // The flipped predicate takes the 2nd input first, so flip().flip() accepts inputs in the
        // original order.
        return Functionals.flipP2(this);
    }

    /**
     * Check the logical opposite of this predicate.
     *
     * @return Logically opposite predicate.
     * @see Functionals#not2
     */
    default P2<I0, I1> not() {
        return Functionals.not2(this);
    }

    /**
     * Check all predicates in a sequence, breaking if predicates return opposite values.
     *
     * @param p predicate to check after
     * @return Logical AND with a 2-input <code>p</code> function.
     * @see Functionals#and2(P2[])
     */
    default P2<I0, I1> and2(P2<? super I0, ? super I1> p) {
        // Both operands must accept the same two inputs; p may be wider since it only needs
        // supertypes of I0 and I1.
        return Functionals.and2(this, p);
    }

    /**
     * Check all predicates in a sequence, breaking only if only <i>a</i> predicate returns <code>true</code>.
     *
     * @param p predicate to check after
     * @return Logical OR with a 2-input <code>p</code> function.
     * @see Functionals#or2(P2[])
     */
    default P2<I0, I1> or2(P2<? super I0, ? super I1> p) {
        return Functionals.or2(this, p);
    }

    /**
     * Return result via a 2-input function.
     *
     * @param o_o Function to pass the result to
     * @param <O2> Type of the final result
     * @return Final result of this and <code>o_o</code> applied sequentially.
     * @see Functionals#mapF2(F2, Function)
     */
    default <O2> F2<I0, I1, O2> map(Function<? super Boolean, ? extends O2> o_o) {
        // The method reference adapts this predicate to a 2-input function whose output is the
        // boxed test result, which is then passed to o_o.
        return Functionals.mapF2(this::test, o_o);
    }

    /**
     * Pass result further by ignoring it.
     *
     * @return Consumer that would run this function, ignoring the result.
     */
    default C2<I0, I1> mapUnit() {
        // Running the consumer still evaluates this predicate with both inputs, so any side
        // effects of the test happen; only the boolean is discarded.
        return this::test;
    }

    /**
     * Transform both inputs before applying this function. <br>
     * Perform no other operations before applying.
     *
     * @param i2_i0 Function to transform first input
     * @param i3_i1 Function to transform second input
     * @param <I2> Type of the new first input
     * @param <I3> Type of the new second input
     * @return Predicate that would transform its inputs before applying this function.
     * @see Functionals#mapP2
     */
    default <I2, I3> P2<I2, I3> preMap(
        Function<? super I2, ? extends I0> i2_i0, Function<? super I3, ? extends I1> i3_i1
    ) {
        // Each transform maps one new input to the matching input of this predicate; the two
        // transforms do not see each other's values.
        return Functionals.mapP2(i2_i0, i3_i1, this);
    }

    /**
     * Accept an {@link Map entry} as the input.
     *
     * @return Single input of type {@link Map.Entry} which would have key and value transformed before applying this function.
     * @see Functionals#byEntry
     */
    default P<Map.Entry<I0, I1>> preMapEntry() {
        // The entry's key becomes the 1st input and its value the 2nd input.
        return Functionals.byEntry(this);
    }

    /**
     * Filter the output of this function before returning.
     *
     * @param filter Filter for the output of this function
     * @return Predicate with additional logic applied after running this function.
     */
    default P2<I0, I1> filter(Predicate<? super Boolean> filter) {
        // The filter receives the boolean result of this predicate and its verdict becomes the
        // final result, so a filter of b -> !b behaves like not().
        return (i0, i1) -> filter.test(test(i0, i1));
    }

    /**
     * Filter both inputs of this function before actually applying this function.
     *
     * @param filter Filter for both inputs
     * @return Predicate with additional logic applied before running this function.
     * @see Functionals#filterP2(BiPredicate, P2)
     */
    default P2<I0, I1> preFilter(BiPredicate<? super I0, ? super I1> filter) {
        return Functionals.filterP2(filter, this);
    }

    /**
     * Filter each of the inputs of this function before actually applying this function.
     *
     * @param filter0 Filter for the 1st function input
     * @param filter1 Filter for the 2nd function input
     * @return Predicate with additional logic applied before running this function.
     * @see Functionals#filterP2(Predicate, Predicate, P2)
     */
    default P2<I0, I1> preFilter(Predicate<? super I0> filter0, Predicate<? super I1> filter1) {
        return Functionals.filterP2(filter0, filter1, this);
    }

    /**
     * Peek at the outputs of this predicate.
     *
     * @param peeker Consumer for output
     * @return Predicate with peeker applied after running this function.
     * @see Functionals#peekP2O(P2, Consumer)
     */
    default P2<I0, I1> peek(Consumer<? super Boolean> peeker) {
        return Functionals.peekP2O(this, peeker);
    }

    /**
     * Peek at both inputs of this function before actually applying this function.
     *
     * @param peeker Consumer for both inputs
     * @return Predicate with peeker applied before running this function.
     * @see Functionals#peekP2(BiConsumer, P2)
     */
    default P2<I0, I1> prePeek(BiConsumer<? super I0, ? super I1> peeker) {
        return Functionals.peekP2(peeker, this);
    }

    /**
     * Accept the 1st input and return a partial function with 1 input.
     *
     * @param i0 Value for the 1st input
     * @return Predicate with the 1st input permanently applied to it.
     * @see Functionals#applyP2(Object, P2)
     */
    default P<I1> with(I0 i0) {
        // The 1st input is fixed now, so the same i0 instance is reused on every call of the
        // returned predicate.
        return Functionals.applyP2(i0, this);
    }

    /**
     * Entirely execute the supplier before accepting the supplier's result as the 1st input,
     * returning a partial function with 1 input. <br>
     * Note: {@link S#lazy()} can be used to make supplier single-use and memoize the result.
     *
     * @param i0 Supplier for the 1st input
     * @return Predicate with a permanent supplier applied to obtain the 1st input.
     * @see Functionals#applyP2S(Supplier, P2)
     */
    default P<I1> withS(Supplier<? extends I0> i0) {
        // The supplier is held rather than called here; wrapping it with S.lazy() is the way to
        // get a single evaluation.
        return Functionals.applyP2S(i0, this);
    }

    /**
     * Accept the 2nd input and return a partial function with 1 input.
     *
     * @param i1 Value for the 2nd input
     * @return Predicate with the 2nd input permanently applied to it.
     * @see Functionals#applyP2F(Object, P2)
     */
    default P<I0> withF(I1 i1) {
        // Fixes the 2nd input, leaving the 1st as the remaining parameter, the mirror of with(I0).
        return Functionals.applyP2F(i1, this);
    }

    /**
     * Entirely execute the supplier before accepting the supplier's result as the 2nd input,
     * returning a partial function with 1 input. <br>
     * Note: {@link S#lazy()} can be used to make supplier single-use and memoize the result.
     *
     * @param i1 Supplier for the 2nd input
     * @return Predicate with a permanent supplier applied to obtain the 2nd input.
     * @see Functionals#applyP2FS(Supplier, P2)
     */
    default P<I0> withFS(Supplier<? extends I1> i1) {
        return Functionals.applyP2FS(i1, this);
    }

    /**
     * Apply the function using both inputs.
     *
     * @param i0 Value for the 1st input
     * @param i1 Value for the 2nd input
     * @return Supplier calculating the result of the function with the inputs provided.
     * @see Functionals#applyP2(Object, Object, P2)
     */
    default S<Boolean> with(I0 i0, I1 i1) {
        // The returned supplier evaluates the predicate on each get(), not once at creation.
        return Functionals.applyP2(i0, i1, this);
    }

    /**
     * Pass the 2 suppliers to fetch both inputs at runtime.
     *
     * @param i0 Supplier for the 1st input
     * @param i1 Supplier for the 2nd input
     * @return Supplier calculating the result of the function with the input suppliers provided.
     * @see Functionals#applyP2S(Supplier, Supplier, P2)
     */
    default S<Boolean> withS(Supplier<? extends I0> i0, Supplier<? extends I1> i1) {
        // Both suppliers are consulted when the returned supplier runs, not when it is built.
        return Functionals.applyP2S(i0, i1, this);
    }
}
