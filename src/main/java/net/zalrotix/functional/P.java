package net.zalrotix.functional;

import java.util.function.Predicate;

/**
 * A predicate with 1 input.
 *
 * @param <I> type of the input of this predicate
 */
public interface P<I> extends Predicate<I> {
}
