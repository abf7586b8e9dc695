package net.zalrotix.convert;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import net.zalrotix.functional.Functionals;

/**
 * Maps results of a tuple of converters.
 */
public final class TupleResult {

    /**
     * Keyed by converter identity as defined by the converter's equals; values are stored untyped
     * and cast on read.
     */
    private final Map<Converter<?, ?, ?>, Object> raw;

    private TupleResult(Map<Converter<?, ?, ?>, Object> raw) {
        // The view is read-only, but it still reflects later changes made through the map passed
        // in.
        this.raw = Collections.unmodifiableMap(raw);
    }

    /**
     * Creates an instance of this type.<br>
     * This method does not perform any type checking!
     * Use {@link CollectionConverters#tuple(Collection)} if you do not intend
     * to conduct the checks manually.
     *
     * @param raw Raw set of the results.
     * @return Instance of this type.
     */
    public static TupleResult unchecked(Map<Converter<?, ?, ?>, Object> raw) {
        return new TupleResult(raw);
    }

    /**
     * Finds a result for this converter, if present.
     *
     * @param converter Converter to find results for.
     * @param <O> Return type.
     * @return Result.
     */
    public <O> Optional<O> find(Converter<?, O, ?> converter) {
        // Looking up a missing converter, or one stored with a null value, gives an empty
        // Optional. The cast is unchecked, so a wrongly typed map fails only when the value is
        // used.
        return Functionals.optional(raw.get(converter)).map(Functionals::uncheckedCast);
    }

    /**
     * Finds a result for this converter.<br>
     * Throws {@link java.util.NoSuchElementException} if not found.
     *
     * @param converter Converter to find results for.
     * @param <O> Return type.
     * @return Result.
     */
    public <O> O get(Converter<?, O, ?> converter) {
        // Throws NoSuchElementException when find is empty.
        return find(converter).orElseThrow();
    }

}
