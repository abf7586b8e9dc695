package net.zalrotix.convert;

import java.util.Map;
import java.util.Optional;

import net.zalrotix.convert.CollectionConverters.EntryDescription;
import net.zalrotix.functional.Functionals;

import static java.util.Collections.unmodifiableMap;
import static net.zalrotix.functional.Functionals.optional;

/**
 * Result of the conversion of an {@link Iterable} based on {@link CollectionConverters#entries}.
 */
public final class EntriesResult {
    private EntriesResult(
        Map<CollectionConverters.EntryDescription<?, ?, ?, ?>, Object> raw
    ) {
        // The wrapper is read-only, but changes to the map passed in would still be visible
        // through it.
        this.raw = unmodifiableMap(raw);
    }

    /**
     * Construct the value without checking anything.
     *
     * @param raw raw value
     * @return {@link EntriesResult} wrapper
     */
    public static EntriesResult unchecked(
        Map<CollectionConverters.EntryDescription<?, ?, ?, ?>, Object> raw
    ) {
        return new EntriesResult(raw);
    }

    private final Map<EntryDescription<?, ?, ?, ?>, Object> raw;

    /**
     * Find converted result by its key converter.
     *
     * @param converter key converter
     * @param <O>       converter output type
     * @return result of the converter, if found
     */
    public <O> Optional<O> find(EntryDescription<?, ?, ? extends O, ?> converter) {
        // A missing description and a description whose converted value is null both give empty.
        return optional(raw.get(converter)).map(Functionals::uncheckedCast);
    }

    /**
     * Find converted result by its key converter.
     * Throws an exception if not found.
     *
     * @param converter key converter
     * @param <O>       converter output type
     * @return result of the converter
     */
    public <O> O get(EntryDescription<?, ?, ? extends O, ?> converter) {
        return find(converter).orElseThrow();
    }
}
