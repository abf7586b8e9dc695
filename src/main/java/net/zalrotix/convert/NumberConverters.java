package net.zalrotix.convert;

import net.zalrotix.error.Failure;
import net.zalrotix.error.Result;
import net.zalrotix.error.UnreachableError;

/**
 * Number converters.
 */
public final class NumberConverters {

    /**
     * The constructor only exists to block instantiation; this class is a holder of static
     * factories.
     */
    private NumberConverters() {
        UnreachableError.unreachable();
    }

    /**
     * An illegal number conversion failure.
     *
     * @param exception Exception describing the failure.
     * @param source Source.
     * @param targetTypeName Target type name.
     */
    public record NumberConvertFailure(
        Exception exception, Number source, String targetTypeName
    ) implements Failure {

        /**
         * An illegal number conversion failure.
         *
         * @param source Source.
         * @param targetTypeName Target type name.
         */
        public NumberConvertFailure(Number source, String targetTypeName) {
            // The message embeds the source value and target name, e.g. "Input `300` does not fit
            // into signed byte".
            this(
                new Exception(
                    "Input `" + source + "` does not fit into " + targetTypeName
                ), source, targetTypeName
            );
        }
    }

    /**
     * Converts {@link Long} to {@link Integer}.
     *
     * @return Converter of {@link Long} to {@link Integer}.
     */
    public static Converter<Long, Integer, NumberConvertFailure> longToInteger() {
        // The bounds are checked on the long before narrowing, so intValue never silently wraps.
        return (ctx, input) -> Result.check(
            input >= Integer.MIN_VALUE && input <= Integer.MAX_VALUE,
            input::intValue,
            () -> new NumberConvertFailure(input, "signed integer")
        );
    }

    /**
     * Converts {@link Long} to unsigned {@link Integer}.
     *
     * @return Converter of {@link Long} to unsigned {@link Integer}.
     */
    public static Converter<Long, Integer, NumberConvertFailure> longToUnsignedInteger() {
        // The upper bound is computed in long arithmetic: 2147483647 - (-2147483648) = 4294967295.
        // Values above Integer.MAX_VALUE narrow to negative ints, e.g. 4294967295 becomes -1,
        // keeping the same 32 bits.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Integer.MAX_VALUE - Integer.MIN_VALUE),
            input::intValue,
            () -> new NumberConvertFailure(input, "unsigned integer")
        );
    }

    /**
     * Converts {@link Long} to {@link Short}.
     *
     * @return Converter of {@link Long} to {@link Short}.
     */
    public static Converter<Long, Short, NumberConvertFailure> longToShort() {
        // Accepts -32768..32767 only; anything else yields a failure instead of a truncated short.
        return (ctx, input) -> Result.check(
            input >= Short.MIN_VALUE && input <= Short.MAX_VALUE,
            input::shortValue,
            () -> new NumberConvertFailure(input, "signed short")
        );
    }

    /**
     * Converts {@link Long} to unsigned {@link Short}.
     *
     * @return Converter of {@link Long} to unsigned {@link Short}.
     */
    public static Converter<Long, Short, NumberConvertFailure> longToUnsignedShort() {
        // Accepts 0..65535; 32767 - (-32768) = 65535. Values from 32768 up come back as negative
        // shorts with the same 16 bits, e.g. 65535 becomes -1.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Short.MAX_VALUE - Short.MIN_VALUE),
            input::shortValue,
            () -> new NumberConvertFailure(input, "unsigned short")
        );
    }

    /**
     * Converts {@link Long} to {@link Byte}.
     *
     * @return Converter of {@link Long} to {@link Byte}.
     */
    public static Converter<Long, Byte, NumberConvertFailure> longToByte() {
        // Accepts -128..127 only.
        return (ctx, input) -> Result.check(
            input >= Byte.MIN_VALUE && input <= Byte.MAX_VALUE,
            input::byteValue,
            () -> new NumberConvertFailure(input, "signed byte")
        );
    }

    /**
     * Converts {@link Long} to unsigned {@link Byte}.
     *
     * @return Converter of {@link Long} to unsigned {@link Byte}.
     */
    public static Converter<Long, Byte, NumberConvertFailure> longToUnsignedByte() {
        // Accepts 0..255; 127 - (-128) = 255. Values 128..255 come back as negative bytes, e.g.
        // 200 becomes -56.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Byte.MAX_VALUE - Byte.MIN_VALUE),
            input::byteValue,
            () -> new NumberConvertFailure(input, "unsigned byte")
        );
    }

    /**
     * Converts {@link Integer} to {@link Short}.
     *
     * @return Converter of {@link Integer} to {@link Short}.
     */
    public static Converter<Integer, Short, NumberConvertFailure> integerToShort() {
        // Accepts -32768..32767 only.
        return (ctx, input) -> Result.check(
            input >= Short.MIN_VALUE && input <= Short.MAX_VALUE,
            input::shortValue,
            () -> new NumberConvertFailure(input, "signed short")
        );
    }

    /**
     * Converts {@link Integer} to unsigned {@link Short}.
     *
     * @return Converter of {@link Integer} to unsigned {@link Short}.
     */
    public static Converter<Integer, Short, NumberConvertFailure> integerToUnsignedShort() {
        // The cast to long keeps the bound computation out of int overflow; the range is 0..65535,
        // with values from 32768 up stored as negative shorts.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Short.MAX_VALUE - Short.MIN_VALUE),
            input::shortValue,
            () -> new NumberConvertFailure(input, "unsigned short")
        );
    }

    /**
     * Converts {@link Integer} to {@link Byte}.
     *
     * @return Converter of {@link Integer} to {@link Byte}.
     */
    public static Converter<Integer, Byte, NumberConvertFailure> integerToByte() {
        // Accepts -128..127 only.
        return (ctx, input) -> Result.check(
            input >= Byte.MIN_VALUE && input <= Byte.MAX_VALUE,
            input::byteValue,
            () -> new NumberConvertFailure(input, "signed byte")
        );
    }

    /**
     * Converts {@link Integer} to unsigned {@link Byte}.
     *
     * @return Converter of {@link Integer} to unsigned {@link Byte}.
     */
    public static Converter<Integer, Byte, NumberConvertFailure> integerToUnsignedByte() {
        // Accepts 0..255, with 128..255 stored as negative bytes of the same bit pattern.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Byte.MAX_VALUE - Byte.MIN_VALUE),
            input::byteValue,
            () -> new NumberConvertFailure(input, "unsigned byte")
        );
    }

    /**
     * Converts {@link Short} to {@link Byte}.
     *
     * @return Converter of {@link Short} to {@link Byte}.
     */
    public static Converter<Short, Byte, NumberConvertFailure> shortToByte() {
        // Accepts -128..127 only.
        return (ctx, input) -> Result.check(
            input >= Byte.MIN_VALUE && input <= Byte.MAX_VALUE,
            input::byteValue,
            () -> new NumberConvertFailure(input, "signed byte")
        );
    }

    /**
     * Converts {@link Short} to unsigned {@link Byte}.
     *
     * @return Converter of {@link Short} to unsigned {@link Byte}.
     */
    public static Converter<Short, Byte, NumberConvertFailure> shortToUnsignedByte() {
        // Accepts 0..255, with 128..255 stored as negative bytes of the same bit pattern.
        return (ctx, input) -> Result.check(
            input >= 0 && input <= ((long) Byte.MAX_VALUE - Byte.MIN_VALUE),
            input::byteValue,
            () -> new NumberConvertFailure(input, "unsigned byte")
        );
    }

}
