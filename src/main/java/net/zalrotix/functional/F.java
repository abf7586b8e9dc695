package net.zalrotix.functional;

import java.util.function.Function;

/**
 * A function with 1 input.
 *
 * @param <I> type of the input of this function
 * @param <O> type of the output of this function
 */
public interface F<I, O> extends Function<I, O> {
}
