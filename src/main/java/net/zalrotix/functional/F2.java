package net.zalrotix.functional;

import java.util.function.BiFunction;

/**
 * A function with 2 inputs.
 *
 * @param <I0> type of the 1st input of this function
 * @param <I1> type of the 2nd input of this function
 * @param <O> type of the output of this function
 */
public interface F2<I0, I1, O> extends BiFunction<I0, I1, O> {
}
