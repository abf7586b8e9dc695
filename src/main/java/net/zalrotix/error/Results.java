package net.zalrotix.error;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collector;

import static java.util.Collections.unmodifiableList;

/**
 * Results gathered in encounter order, and parsers returning results.
 *
 * @param <O> Value type.
 * @param <E> Failure type.
 */
public final class Results<O, E> {

    /**
     * Values and failures go to separate lists, so each keeps its encounter order, but their order
     * relative to each other is lost.
     */
    private final List<O> oks = new ArrayList<>();
    private final List<E> errors = new ArrayList<>();

    private Results() {}

    /**
     * Gathers results in encounter order.
     *
     * @param <O> Value type.
     * @param <E> Failure type.
     * @return Collector.
     */
    public static <O, E> Collector<Result<O, E>, ?, Results<O, E>> toResults() {
        return Collector.of(
            Results::new,
            (results, result) -> {
                switch (result) {
                    case Result.Ok(O ok) -> results.oks.add(ok);
                    case Result.Error(E error) -> results.errors.add(error);
                }
            },
            (first, second) -> {
                // The second part's items are appended after the first's, which keeps encounter
                // order when a parallel stream merges parts.
                first.oks.addAll(second.oks);
                first.errors.addAll(second.errors);
                return first;
            }
        );
    }

    /**
     * @return Every value, in order.
     */
    public List<O> oks() {
        return unmodifiableList(oks);
    }

    /**
     * @return All values when none failed, else all failures, in order.
     */
    public Result<List<O>, List<E>> result() {
        // With no results collected there are no failures, so an empty stream gives Ok of an empty
        // list.
        return Result.check(errors.isEmpty(), this::oks, () -> unmodifiableList(errors));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Byte}.
     */
    public static Result<Byte, NumberFormatException> parseByte(String s) {
        // Byte.parseByte accepts only -128..127, so "200" is a failure here; parseUnsignedByte
        // accepts it.
        return Result.tryGet(NumberFormatException.class, d -> Byte.parseByte(s));
    }

    /**
     * Parses 0..255 into the {@link Byte} of the same bits.
     *
     * @param s Text.
     * @return Parsed unsigned {@link Byte}.
     */
    public static Result<Byte, NumberFormatException> parseUnsignedByte(String s) {
        // The int is narrowed to its low 8 bits: "255" gives -1 and "128" gives -128.
        return Result.tryGet(NumberFormatException.class, d -> (byte) parseUnsigned(s, 0xFF));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Short}.
     */
    public static Result<Short, NumberFormatException> parseShort(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Short.parseShort(s));
    }

    /**
     * Parses 0..65535 into the {@link Short} of the same bits.
     *
     * @param s Text.
     * @return Parsed unsigned {@link Short}.
     */
    public static Result<Short, NumberFormatException> parseUnsignedShort(String s) {
        // The int is narrowed to its low 16 bits: "65535" gives -1 and "40000" gives -25536.
        return Result.tryGet(NumberFormatException.class, d -> (short) parseUnsigned(s, 0xFFFF));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Integer}.
     */
    public static Result<Integer, NumberFormatException> parseInt(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Integer.parseInt(s));
    }

    /**
     * @param s Text.
     * @return Parsed unsigned {@link Integer}.
     */
    public static Result<Integer, NumberFormatException> parseUnsignedInt(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Integer.parseUnsignedInt(s));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Long}.
     */
    public static Result<Long, NumberFormatException> parseLong(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Long.parseLong(s));
    }

    /**
     * @param s Text.
     * @return Parsed unsigned {@link Long}.
     */
    public static Result<Long, NumberFormatException> parseUnsignedLong(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Long.parseUnsignedLong(s));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Float}.
     */
    public static Result<Float, NumberFormatException> parseFloat(String s) {
        // Unlike the integer parsers, this accepts surrounding whitespace and texts such as "NaN"
        // or "1e3". Null text throws NullPointerException, which tryGet rethrows instead of making
        // it a failure; parseDouble behaves the same.
        return Result.tryGet(NumberFormatException.class, d -> Float.parseFloat(s));
    }

    /**
     * @param s Text.
     * @return Parsed {@link Double}.
     */
    public static Result<Double, NumberFormatException> parseDouble(String s) {
        return Result.tryGet(NumberFormatException.class, d -> Double.parseDouble(s));
    }

    /**
     * @param s Text.
     * @return Parsed {@link BigInteger}.
     */
    public static Result<BigInteger, NumberFormatException> parseBigInteger(String s) {
        return Result.tryGet(NumberFormatException.class, d -> new BigInteger(s));
    }

    /**
     * @param s Text.
     * @return Parsed {@link BigDecimal}.
     */
    public static Result<BigDecimal, NumberFormatException> parseBigDecimal(String s) {
        return Result.tryGet(NumberFormatException.class, d -> new BigDecimal(s));
    }

    /**
     * Parses "true" or "false", in any case.
     *
     * @param s Text.
     * @return Parsed {@link Boolean}.
     */
    public static Result<Boolean, NumberFormatException> parseBoolean(String s) {
        return Result.tryGet(NumberFormatException.class, d -> {
            // equalsIgnoreCase is false for null, so null text ends in the failure below rather
            // than an exception.
            if ("true".equalsIgnoreCase(s)) return true;
            if ("false".equalsIgnoreCase(s)) return false;
            throw new NumberFormatException("Not a boolean: " + s);
        });
    }

    /**
     * Parses text of exactly one character.
     *
     * @param s Text.
     * @return Parsed {@link Character}.
     */
    public static Result<Character, NumberFormatException> parseCharacter(String s) {
        return Result.tryGet(NumberFormatException.class, d -> {
            // Length counts UTF-16 units, so a character stored as a surrogate pair is a failure.
            // Null text throws NullPointerException out of tryGet.
            if (s.length() != 1) throw new NumberFormatException("Not one character: " + s);
            return s.charAt(0);
        });
    }

    /**
     * @param s Text.
     * @return Parsed {@link UUID}.
     */
    public static Result<UUID, IllegalArgumentException> parseUUID(String s) {
        // NumberFormatException is a subtype of IllegalArgumentException, so it is caught here
        // too. Null text throws NullPointerException, which is rethrown.
        return Result.tryGet(IllegalArgumentException.class, d -> UUID.fromString(s));
    }

    /**
     * @param type Enum class.
     * @param s Constant name.
     * @param <T> Enum type.
     * @return Parsed enum constant.
     */
    public static <T extends Enum<T>> Result<T, IllegalArgumentException> parseEnum(
        Class<T> type, String s
    ) {
        return Result.tryGet(IllegalArgumentException.class, d -> Enum.valueOf(type, s));
    }

    private static int parseUnsigned(String s, int max) {
        // The sign is parsed first, so "-1" passes parseInt and then fails the range check, while
        // text beyond int range fails inside parseInt with its own message.
        int value = Integer.parseInt(s);
        if (value < 0 || value > max)
            throw new NumberFormatException("Value out of range 0.." + max + ": " + s);
        return value;
    }

}
