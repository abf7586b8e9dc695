package net.zalrotix.functional;

import java.util.function.BiConsumer;

/**
 * A consumer with 2 inputs.
 *
 * @param <I0> type of the 1st input of this consumer
 * @param <I1> type of the 2nd input of this consumer
 */
public interface C2<I0, I1> extends BiConsumer<I0, I1> {
}
