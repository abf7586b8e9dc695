package net.zalrotix.functional;

import java.util.function.Consumer;

/**
 * A consumer with 1 input.
 *
 * @param <I> type of the input of this consumer
 */
public interface C<I> extends Consumer<I> {
}
