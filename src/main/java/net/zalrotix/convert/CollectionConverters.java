package net.zalrotix.convert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;

import net.zalrotix.error.Failure;
import net.zalrotix.error.Result;
import net.zalrotix.functional.Functionals;

import static java.util.Map.entry;
import static java.util.stream.StreamSupport.stream;
import static net.zalrotix.convert.Bounds.Exactly;
import static net.zalrotix.error.Failure.Multi;
import static net.zalrotix.error.Failure.Of;
import static net.zalrotix.error.Result.Error;
import static net.zalrotix.error.Result.Ok;
import static net.zalrotix.error.Result.check;
import static net.zalrotix.error.Results.toResults;
import static net.zalrotix.error.UnreachableError.unreachable;
import static net.zalrotix.functional.Functionals.applyS;
import static net.zalrotix.functional.Functionals.optional;
import static net.zalrotix.functional.Functionals.toEntryMap;
import static net.zalrotix.functional.Iterables.stream;

/**
 * Collection converters.
 */
public final class CollectionConverters {

    private CollectionConverters() {
        unreachable();
    }

    /**
     * Apply a separate converter to every element of the {@link Iterable}.
     * <p>
     * Conversion of an element fails, if its converter fails.
     *
     * @param converter the converter to apply to each element
     * @param <I>       input of the converter {@link Iterable}
     * @param <O>       output of the converter {@link Iterable}
     * @param <E>       failure type of inner converters
     * @return converter of an Iterable to list with all elements converted
     */
    public static <I, O, E extends Failure> Converter<
        Iterable<I>, List<O>, Multi<E>
    > each(Converter<? super I, ? extends O, ? extends E> converter) {
        // Elements are converted in iteration order with a sequential stream, so the output list
        // keeps input positions. Successful values are widened to O by the identity mapOk, and
        // failures of all elements are gathered into one Multi instead of stopping at the first.
        return (ctx, input) -> stream(input.spliterator(), false)
            .map(i -> converter.tryConvert(ctx, i).<O>mapOk(v -> v))
            .collect(toResults())
            .result().mapError(e -> Multi(
                new Exception("Failed to convert each"),
                e
            ));
    }

    /**
     * Exception thrown if the size of a collection is out of bounds.
     */
    public static final class SizeOutOfBoundsException extends Exception {
        /**
         * Construct the exception.
         *
         * @param size   collection size
         * @param bounds the violated size bounds
         */
        public SizeOutOfBoundsException(int size, Bounds<Integer> bounds) {
            super("List size " + size + " is out of bounds `" + bounds + "`");
        }
    }

    /**
     * Converter of collection that fails if its size is out of bounds.
     *
     * @param bounds size bounds
     * @param <T>    type of elements
     * @param <C>    type of the collection
     * @return matcher of size bounds
     */
    public static <T, C extends Collection<T>> Converter<
        C, C, Of<SizeOutOfBoundsException>
    > sized(Bounds<Integer> bounds) {
        // The input collection itself is returned unchanged on success, so the output has the same
        // identity as the input. The size is read a second time only to build the failure message.
        return (ctx, input) -> check(
            bounds.test(input.size()),
            applyS(input),
            () -> Of(new SizeOutOfBoundsException(input.size(), bounds))
        );
    }

    /**
     * The failure of the {@link TupleResult} conversion, wrapping an
     * {@link Exception}.
     *
     * @param <E> failure type of inner converters
     */
    public sealed interface TupleFailure<E> extends Failure
        permits TupleFailure.Size, TupleFailure.Conversions
    {
        /**
         * The collection has a wrong size.
         *
         * @param exception tuple size exception
         * @param cause     size exception `Of`
         */
        record Size<E>(
            Exception exception,
            Of<SizeOutOfBoundsException> cause
        ) implements TupleFailure<E> {
            /**
             * Construct the failure.
             *
             * @param cause size exception `Of`
             */
            public Size(Of<SizeOutOfBoundsException> cause) {
                this(new Exception(cause.exception()), cause);
            }
        }

        /**
         * The collection does not convert to a sequence.
         *
         * @param exception tuple conversion exception
         * @param causes    conversion failure `Multi`
         * @param <E>       failure type of inner converters
         */
        record Conversions<E extends Failure>(
            Exception exception,
            Multi<E> causes
        ) implements TupleFailure<E> {
            /**
             * Construct the failure.
             *
             * @param causes conversion failure `Multi`
             */
            public Conversions(Multi<E> causes) {
                this(new Exception(causes.exception()), causes);
            }
        }
    }

    /**
     * Converter to {@link TupleResult}.
     *
     * @param entries converters for each element, in order
     * @param <T>     type of the collection
     * @param <E>     failure type of inner converters
     * @return converter from {@link Collection} to a ordered sequence
     */
    @SafeVarargs
    public static <T, E extends Failure>
    Converter<Collection<T>, TupleResult, TupleFailure<E>> tuple(
        Converter<? super T, ?, ? extends E>... entries
    ) {
        return CollectionConverters.<T, E>tuple(List.of(entries));
    }

    /**
     * Converter to {@link TupleResult}.
     *
     * @param entries converters for each element, in order
     * @param <T>     type of the collection
     * @param <E>     failure type of inner converters
     * @return converter from {@link Collection} to a ordered sequence
     */
    public static <T, E extends Failure>
    Converter<Collection<T>, TupleResult, TupleFailure<E>> tuple(
        Collection<? extends Converter<? super T, ?, ? extends E>> entries
    ) {
        // The size check runs before any element converter, so a collection of the wrong length
        // fails with Size and no entry converter is ever called. For example, three converters
        // against a two-element list fail here.
        return CollectionConverters.<T, Collection<T>>sized(Exactly(entries.size()))
            .<TupleFailure<E>>mapError(Functionals.f(TupleFailure.Size::new))
            .map((ctx, list) -> {
                // One iterator over the converters is advanced in step with the list stream,
                // pairing the nth element with the nth converter. This depends on the stream being
                // sequential and ordered.
                Iterator<? extends Converter<? super T, ?, ? extends E>>
                    iter = entries.iterator();
                return list.stream().map(value -> {
                    // After the exact-size check the iterator cannot run out before the list does,
                    // so the unreachable branch only guards that invariant.
                    Converter<? super T, ?, ? extends E> converter = iter
                        .hasNext()
                        ? iter.next()
                        : unreachable();
                    // Each result is keyed by the converter instance that produced it, so
                    // TupleResult lookups go by converter. Passing the same converter instance
                    // twice would make two entries share one key in the collected map.
                    return converter
                        .tryConvert(ctx, value)
                        .mapOk(v -> entry(converter, v));
                }).collect(toResults()).result()
                    .mapOk(oks -> TupleResult.unchecked(
                        oks.stream().collect(toEntryMap())
                    ))
                    .mapError(errors -> new TupleFailure.Conversions<>(Multi(
                        new Exception("Could not convert to sequence"),
                        errors
                    )));
            });
    }

    /**
     * Entry description, including the input keys, the output converter, and
     * whether the entry is required to exist in input entries or not.
     *
     * @param <K> key type
     * @param <V> value type
     * @param <O> output type
     * @param <E> failure type of the wrapped converter
     */
    private record EntryDescriptionImpl<K, V, O, E extends Failure>(
        Collection<K> keys,
        Converter<Entry<K, V>, O, E> converter,
        boolean required
    ) implements EntryDescription<K, V, O, E> {
        /**
         * A single key is wrapped in a one-element list so matchesKey works the same for single
         * and multi-key descriptions.
         */
        public EntryDescriptionImpl(
            K key,
            Converter<Entry<K, V>, O, E> converter,
            boolean required
        ) {
            this(List.of(key), converter, required);
        }

        @Override
        public boolean matchesKey(K key) {
            // Matching relies on the key's equals, so a null key cannot be used with List.of keys.
            return keys.contains(key);
        }
    }

    /**
     * Entry description for conversion to {@link EntriesResult}.
     *
     * @param <K> key type
     * @param <V> value type
     * @param <O> output type
     * @param <E> failure type of the wrapped converter
     */
    public interface EntryDescription<K, V, O, E extends Failure> {
        /**
         * Test whether a key matches this description.
         *
         * @param key the key to match
         * @return whether the key matches this description
         */
        boolean matchesKey(K key);

        /**
         * Wrapped converter to call on the entry key and value.
         */
        Converter<Entry<K, V>, O, E> converter();

        /**
         * Whether this entry is required to be present in the map.
         */
        boolean required();

        /**
         * Construct an entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry
         * @param required  whether it is required
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> ofEntry(
            K key,
            Converter<Entry<K, V>, O, E> converter,
            boolean required
        ) {
            return new EntryDescriptionImpl<>(key, converter, required);
        }

        /**
         * Construct an entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry
         * @param required  whether it is required
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> ofEntry(
            Collection<K> keys,
            Converter<Entry<K, V>, O, E> converter,
            boolean required
        ) {
            return new EntryDescriptionImpl<>(keys, converter, required);
        }

        /**
         * Construct an entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry value
         * @param required  whether it is required
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> of(
            K key,
            Converter<V, O, E> converter,
            boolean required
        ) {
            // The entry is first reduced to its value and then handed to the value converter; the
            // key never reaches that converter.
            return new EntryDescriptionImpl<>(
                key,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                required
            );
        }

        /**
         * Construct an entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry value
         * @param required  whether it is required
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> of(
            Collection<K> keys,
            Converter<V, O, E> converter,
            boolean required
        ) {
            return new EntryDescriptionImpl<>(
                keys,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                required
            );
        }

        /**
         * Construct a required entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> requiredEntry(
            K key,
            Converter<Entry<K, V>, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(List.of(key), converter, true);
        }

        /**
         * Construct a required entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> requiredEntry(
            Collection<K> keys,
            Converter<Entry<K, V>, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(keys, converter, true);
        }

        /**
         * Construct a required entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry value
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> required(
            K key,
            Converter<V, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(
                key,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                true
            );
        }

        /**
         * Construct a required entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry value
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> required(
            Collection<K> keys,
            Converter<V, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(
                keys,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                true
            );
        }

        /**
         * Construct an optional entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> optionalEntry(
            K key,
            Converter<Entry<K, V>, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(key, converter, false);
        }

        /**
         * Construct an optional entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> optionalEntry(
            Collection<K> keys,
            Converter<Entry<K, V>, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(keys, converter, false);
        }

        /**
         * Construct an optional entry description.
         *
         * @param key       matched key
         * @param converter converter of the entry value
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> optional(
            K key,
            Converter<V, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(
                key,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                false
            );
        }

        /**
         * Construct an optional entry description.
         *
         * @param keys      matched keys
         * @param converter converter of the entry value
         * @param <K>       key type
         * @param <V>       value type
         * @param <O>       output value type
         * @param <E>       failure type of the wrapped converter
         * @return the entry description
         */
        static <K, V, O, E extends Failure> EntryDescription<K, V, O, E> optional(
            Collection<K> keys,
            Converter<V, O, E> converter
        ) {
            return new EntryDescriptionImpl<>(
                keys,
                Converter.<Entry<K, V>, V, E>of(
                    (ctx, e) -> Ok(e.getValue())
                ).map(converter),
                false
            );
        }
    }

    /**
     * Entries conversion failure.
     *
     * @param <K> key type
     * @param <V> value type
     * @param <E> inner converter failure type
     */
    public sealed interface EntriesFailure<K, V, E> extends Failure
        permits EntriesFailure.ExtraneousKey,
                EntriesFailure.AmbiguousKey,
                EntriesFailure.ClashingKeys,
                EntriesFailure.Conversion,
                EntriesFailure.UnsatisfiedItems
    {
        /**
         * Extraneous key failure.
         *
         * @param exception exception
         * @param key       extraneous key
         * @param <K>       key type
         * @param <V>       value type
         * @param <E>       inner converter failure type
         */
        record ExtraneousKey<K, V, E>(
            Exception exception,
            K key
        ) implements EntriesFailure<K, V, E> {
            /**
             * Construct failure.
             *
             * @param key extraneous key
             */
            public ExtraneousKey(K key) {
                this(new Exception(
                    "No `entries` item matches key: " + key
                ), key);
            }
        }

        /**
         * Ambiguous key failure.
         *
         * @param exception exception
         * @param key       ambiguous key
         * @param <K>       key type
         * @param <V>       value type
         * @param <E>       inner converter failure type
         */
        record AmbiguousKey<K, V, E>(
            Exception exception,
            K key
        ) implements EntriesFailure<K, V, E> {
            /**
             * Construct failure.
             *
             * @param key ambiguous key
             */
            public AmbiguousKey(K key) {
                this(new Exception(
                    "Key matching multiple `entries`: " + key
                ), key);
            }
        }

        /**
         * Duplicate key failure.
         *
         * @param exception   exception
         * @param description entry description
         * @param a           first matching key
         * @param b           second matching key
         * @param <K>         key type
         * @param <V>         value type
         * @param <E>         inner converter failure type
         */
        record ClashingKeys<K, V, E extends Failure>(
            Exception exception,
            EntryDescription<? super K, ?, ?, ? extends E> description,
            K a, K b
        ) implements EntriesFailure<K, V, E> {
            /**
             * Construct failure.
             *
             * @param description entry description
             * @param a           first matching key
             * @param b           second matching key
             */
            public ClashingKeys(
                EntryDescription<? super K, ?, ?, ? extends E> description,
                K a, K b
            ) {
                this(new Exception(
                    "Both keys `" + a + "` and `" + b + "` are " +
                        "matched by entry " + description
                ), description, a, b);
            }
        }

        /**
         * Failure in the converter of the entry.
         *
         * @param exception exception
         * @param cause     converter failure
         * @param <K>       key type
         * @param <V>       value type
         * @param <E>       inner converter failure type
         */
        record Conversion<K, V, E extends Failure>(
            Exception exception,
            E cause
        ) implements EntriesFailure<K, V, E> {
            /**
             * Construct failure.
             *
             * @param cause converter failure
             */
            public Conversion(E cause) {
                this(new Exception(cause.exception()), cause);
            }
        }

        /**
         * Entry description error.
         *
         * @param exception exception
         * @param items     list of entry description objects
         * @param <K>       key type
         * @param <V>       value type
         * @param <E>       inner converter failure type
         */
        record UnsatisfiedItems<K, V, E extends Failure>(
            Exception exception,
            List<? extends EntryDescription<? super K, ? super V, ?, ? extends E>> items
        ) implements EntriesFailure<K, V, E> {
            /**
             * Construct failure.
             *
             * @param items list of entry description objects
             */
            public UnsatisfiedItems(List<? extends EntryDescription<? super K, ? super V, ?, ? extends E>> items) {
                this(new Exception(
                    "`entries` items did not match any entries: " + items
                ), items);
            }
        }
    }

    /**
     * Converter from an {@link Iterable} of {@link Entry} objects (preserving
     * duplicated keys) to {@link EntriesResult}, a special map that has
     * key-converters applied to their values.
     *
     * @param entries entry descriptions to match with keys
     * @param <K>     key type
     * @param <V>     value type
     * @param <E>     failure type of the wrapped entry converters
     * @return converter that applies other converters to map entries
     */
    @SafeVarargs
    public static <K, V, E extends Failure>
    Converter<
        Iterable<Entry<K, V>>,
        EntriesResult,
        EntriesFailure<K, V, E>
    > entries(
        EntryDescription<? super K, ? super V, ?, ? extends E>... entries
    ) {
        return CollectionConverters.<K, V, E>entries(List.of(entries));
    }

    /**
     * Converter from an {@link Iterable} of {@link Entry} objects (preserving
     * duplicated keys) to {@link EntriesResult}, a special map that has
     * key-converters applied to their values.
     *
     * @param entries entry descriptions to match with keys
     * @param <K>     key type
     * @param <V>     value type
     * @param <E>     failure type of the wrapped entry converters
     * @return converter that applies other converters to map entries
     */
    public static <K, V, E extends Failure>
    Converter<
        Iterable<Entry<K, V>>,
        EntriesResult,
        EntriesFailure<K, V, E>
    > entries(
        Iterable<? extends EntryDescription<? super K, ? super V, ?, ? extends E>> entries
    ) {
        // Each call builds a fresh reservation map, so the returned converter can be reused across
        // inputs. It maps a description to the original key and its converted value.
        return (ctx, es) -> {
            HashMap<EntryDescription<? super K, ?, ?, ? extends E>, Entry<K, Object>>
                res = new HashMap<>();
            for (Entry<K, V> entry : es) {
                K key = entry.getKey();
                // For each key, attempt to find a single entry description.
                // If there are 0 or more than 1, fail.
                List<? extends EntryDescription<? super K, ? super V, ?, ? extends E>>
                    matchingItems = stream(entries)
                    .filter(item -> item.matchesKey(key))
                    .toList();
                // A key that no description accepts fails the whole conversion at once; unknown
                // keys are never skipped.
                if (matchingItems.isEmpty())
                    return Error(new EntriesFailure.ExtraneousKey<>(key));
                // Descriptions must have disjoint key sets; a key accepted by two of them fails
                // instead of picking one.
                if (matchingItems.size() > 1)
                    return Error(new EntriesFailure.AmbiguousKey<>(key));
                EntryDescription<? super K, ? super V, ?, ? extends E>
                    item = matchingItems.getFirst();

                // Fail if the key is reserved by an entry already.
                Optional<Entry<K, Object>> existingOpt = optional(res.get(item));
                // Each description takes at most one input entry. A second key for the same
                // description, or a repeated key, fails and reports both the earlier key and the
                // current one.
                if (existingOpt.isPresent()) {
                    return Error(new EntriesFailure.ClashingKeys<>(
                        item,
                        existingOpt.get().getKey(),
                        key
                    ));
                }

                // Convert the entry.
                // This will produce a converted value and reserve under the
                // current entry description with the original key.
                Result<?, ? extends E>
                    converted = item.converter().tryConvert(ctx, entry(key, entry.getValue()));
                switch (converted) {
                    // Only successful conversions reserve the description, so a later
                    // required-check sees it as satisfied.
                    case Ok(Object ok) -> res.put(item, entry(key, ok));
                    case Error(E error) -> {
                        // Fail conversion if the entry converter has failed.
                        return Error(new EntriesFailure.Conversion<>(error));
                    }
                }
            }

            // Find entry descriptions that have not been satisfied.
            // Any such description has been marked as required, and must fail
            // this conversion.
            List<? extends EntryDescription<? super K, ? super V, ?, ? extends E>>
                unsatisfiedItems = stream(entries)
                .filter(item -> item.required() && !res.containsKey(item))
                .toList();
            // Optional descriptions with no input entry are left out of the result, so find on
            // them returns empty.
            if (!unsatisfiedItems.isEmpty()) {
                return Error(new EntriesFailure.UnsatisfiedItems<>(unsatisfiedItems));
            } else {
                // If all is ok, convert our reservations map into
                // a description-map-map (that's a bit of a lot to say in one
                // sentence).
                return Ok(EntriesResult.unchecked(res.entrySet()
                    .stream()
                    .map(e -> entry(e.getKey(), e.getValue().getValue()))
                    .collect(toEntryMap())));
            }
        };
    }
}
