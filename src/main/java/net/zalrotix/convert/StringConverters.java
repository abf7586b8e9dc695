package net.zalrotix.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.zalrotix.error.Failure;
import net.zalrotix.error.Infallible;
import net.zalrotix.error.Results;
import net.zalrotix.error.UnreachableError;
import net.zalrotix.functional.Functionals;

/**
 * Converters that convert from a string to other data types.
 */
public final class StringConverters {

    /**
     * The constructor only exists to block instantiation; this class is a holder of static
     * factories.
     */
    private StringConverters() {
        UnreachableError.unreachable();
    }

    /**
     * Converts from {@link String} to {@link Boolean}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Boolean, Failure.Of<NumberFormatException>
        > ofBoolean() {
        // Parsing is delegated to Results, and its exception is wrapped as a Failure so all
        // converters here share one failure shape.
        return (ctx, input) -> Results.parseBoolean(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Byte}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Byte, Failure.Of<NumberFormatException>
        > ofByte() {
        return (ctx, input) -> Results.parseByte(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to unsigned {@link Byte}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Byte, Failure.Of<NumberFormatException>
        > unsignedByte() {
        // Unsigned parsing is delegated to Results; the returned Byte holds the raw bit pattern,
        // so values above 127 appear negative.
        return (ctx, input) -> Results.parseUnsignedByte(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Short}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Short, Failure.Of<NumberFormatException>
        > ofShort() {
        return (ctx, input) -> Results.parseShort(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to unsigned {@link Short}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Short, Failure.Of<NumberFormatException>
        > unsignedShort() {
        // Unsigned parsing is delegated to Results; values above 32767 appear as negative shorts.
        return (ctx, input) -> Results.parseUnsignedShort(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Character}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Character, Failure.Of<NumberFormatException>
        > ofChar() {
        // The failure type is declared as NumberFormatException, matching what
        // Results.parseCharacter reports.
        return (ctx, input) -> Results.parseCharacter(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Integer}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Integer, Failure.Of<NumberFormatException>
        > ofInt() {
        return (ctx, input) -> Results.parseInt(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to unsigned {@link Integer}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Integer, Failure.Of<NumberFormatException>
        > unsignedInt() {
        // Unsigned parsing is delegated to Results; values above Integer.MAX_VALUE appear as
        // negative ints.
        return (ctx, input) -> Results.parseUnsignedInt(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Long}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Long, Failure.Of<NumberFormatException>
        > ofLong() {
        return (ctx, input) -> Results.parseLong(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to unsigned {@link Long}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Long, Failure.Of<NumberFormatException>
        > unsignedLong() {
        // Unsigned parsing is delegated to Results; values above Long.MAX_VALUE appear as negative
        // longs.
        return (ctx, input) -> Results.parseUnsignedLong(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Float}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Float, Failure.Of<NumberFormatException>
        > ofFloat() {
        return (ctx, input) -> Results.parseFloat(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link Double}.
     *
     * @return Converter.
     */
    public static Converter<
        String, Double, Failure.Of<NumberFormatException>
        > ofDouble() {
        return (ctx, input) -> Results.parseDouble(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link java.util.UUID}.
     *
     * @return Converter.
     */
    public static Converter<
        String, UUID, Failure.Of<IllegalArgumentException>
        > uuid() {
        // Unlike the number converters, this fails with IllegalArgumentException, so the failure
        // type differs.
        return (ctx, input) -> Results.parseUUID(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link BigInteger}.
     *
     * @return Converter.
     */
    public static Converter<
        String, BigInteger, Failure.Of<NumberFormatException>
        > bigInteger() {
        return (ctx, input) -> Results.parseBigInteger(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to {@link BigDecimal}.
     *
     * @return Converter.
     */
    public static Converter<
        String, BigDecimal, Failure.Of<NumberFormatException>
        > bigDecimal() {
        return (ctx, input) -> Results.parseBigDecimal(input)
            .mapError(Failure::Of);
    }

    /**
     * Converts from {@link String} to a constant of the given enum.
     *
     * @param enumClass Enum class.
     * @param <E> Enum type.
     * @return Converter.
     */
    @SuppressWarnings("unused")
    public static <E extends Enum<E>> Converter<
        String, E, Failure.Of<IllegalArgumentException>
        > ofEnum(Class<E> enumClass) {
        // The failure type is IllegalArgumentException here as well.
        return (ctx, input) -> Results.parseEnum(enumClass, input)
            .mapError(Failure::Of);
    }

    /**
     * Splits a string into non-empty parts by matching pattern.
     *
     * @param splitter Pattern split.
     * @return Converter.
     */
    public static Converter<String, List<String>, Infallible> split(
        Pattern splitter
    ) {
        // Empty pieces are dropped, so leading, trailing or repeated separators produce no empty
        // items; for example ",a,,b," split on "," gives [a, b]. The resulting list is
        // unmodifiable.
        return Converter.infallible((ctx, input) -> Stream
            .of(splitter.split(input))
            .filter(Functionals.not(String::isEmpty))
            .toList()
        );
    }

    /**
     * Reads items separated with a delimiter from input string.
     *
     * @param splitter Pattern split.
     * @param items Items.
     * @param <E> Failure type.
     * @return Converter.
     */
    @SuppressWarnings("unused")
    @SafeVarargs
    public static <E extends Failure>
    Converter<String, TupleResult, CollectionConverters.TupleFailure<E>>
    sequence(
        Pattern splitter,
        Converter<String, ?, ? extends E>... items
    ) { return sequence(splitter, List.of(items)); }

    /**
     * Reads items separated with a delimiter from input string.
     *
     * @param splitter Pattern split.
     * @param items Items.
     * @param <E> Failure type.
     * @return Converter.
     */
    public static <E extends Failure>
    Converter<String, TupleResult, CollectionConverters.TupleFailure<E>>
    sequence(
        Pattern splitter,
        Collection<? extends Converter<String, ?, ? extends E>> items
    ) {
        // split never fails, so coerce only satisfies the failure type. The non-empty parts are
        // then handed in order to the tuple converter over items.
        return split(splitter)
            .<CollectionConverters.TupleFailure<E>>mapError(Infallible::coerce)
            .map(CollectionConverters.tuple(items));
    }

}
