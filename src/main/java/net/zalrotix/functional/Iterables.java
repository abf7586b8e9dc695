package net.zalrotix.functional;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Utility methods for {@link Iterable}s
 */
public class Iterables {
    /**
     * Convert an {@link Iterable} to a sequential {@link Stream}.
     *
     * @param iterable Items of the stream
     * @param <T> Type of the items
     * @return {@link Stream} of the items in iteration order.
     */
    public static <T> Stream<T> stream(Iterable<T> iterable) {
        // Passing false keeps the stream sequential, so later steps see the items in the
        // iterable's own order.
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
