package net.zalrotix.functional;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SequencedSet;
import java.util.Set;

/**
 * Utility methods for {@link Set}s
 */
public class Sets {
    /**
     * Stores a list with no duplicates, so size and iteration come straight from the list and keep
     * insertion order.
     */
    private static final class SequencedSetImpl<T> extends AbstractSet<T> implements SequencedSet<T> {
        private final List<T> uniqueItems;

        private SequencedSetImpl(List<T> uniqueItems) {
            // Wrapping the list read-only keeps the no-duplicate invariant, since no caller can
            // add an item through the iterator or the list.
            this.uniqueItems = Collections.unmodifiableList(uniqueItems);
        }

        @Override
        public Iterator<T> iterator() {
            return uniqueItems.iterator();
        }

        @Override
        public int size() {
            return uniqueItems.size();
        }

        @Override
        public String toString() {
            return "SequencedSetImpl{" +
                "uniqueItems=" + uniqueItems +
                '}';
        }

        @Override
        public SequencedSet<T> reversed() {
            // Reversing a duplicate-free list keeps it duplicate-free, so the invariant holds
            // without filtering again.
            return new SequencedSetImpl<>(uniqueItems.reversed());
        }
    }

    /**
     * Convert an array to a {@link SequencedSet}, preventing duplicates.
     *
     * @param elements Elements to be in the set
     * @param <T> Type of the {@link SequencedSet}
     * @return {@link SequencedSet} in an original array order.
     */
    @SafeVarargs
    public static <T> SequencedSet<T> sequenced(T... elements) {
        // List.of rejects null elements, so a null in the array throws NullPointerException here.
        return sequenced(List.of(elements));
    }

    /**
     * Convert an {@link Iterable} to a {@link SequencedSet}, preventing duplicates.
     *
     * @param iterable Elements to be in the set
     * @param <T> Type of the {@link SequencedSet}
     * @return {@link SequencedSet} in an original iteration order.
     */
    public static <T> SequencedSet<T> sequenced(Iterable<? extends T> iterable) {
        // distinct() keeps the first occurrence of each equal element in encounter order, so [a,
        // b, a] gives [a, b].
        return new SequencedSetImpl<>(Iterables.stream(iterable).distinct().<T>map(Functionals.f()).toList());
    }

    /**
     * Compute intersection between 2 {@link Set}s.
     *
     * @return Unmodifiable intersection in {@link Set} copy that is linked to none of the input ones.
     */
    public static <T> Set<T> intersection(Set<? extends T> set1, Set<? extends T> set2) {
        // Copying set1 first means retainAll changes only the copy, never the caller's sets.
        HashSet<T> intersection = new HashSet<>(set1);
        intersection.retainAll(set2);
        return Collections.unmodifiableSet(intersection);
    }

    /**
     * Compute union between 2 {@link Set}s.
     *
     * @return Unmodifiable union in {@link Set} copy that is linked to none of the input ones.
     */
    public static <T> Set<T> union(Set<? extends T> set1, Set<? extends T> set2) {
        // Copying before addAll leaves both input sets unchanged; elements equal in both appear
        // once.
        HashSet<T> union = new HashSet<>(set1);
        union.addAll(set2);
        return Collections.unmodifiableSet(union);
    }
}
