package net.zalrotix.error;

import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.zalrotix.functional.Functionals;

/**
 * Result of a fallible operation: either a value or a failure.
 *
 * @param <O> Value type.
 * @param <E> Failure type.
 */
public sealed interface Result<O, E> permits Result.Ok, Result.Error {

    /**
     * Successful result.
     *
     * @param value Value.
     * @param <O> Value type.
     * @param <E> Failure type.
     */
    record Ok<O, E>(O value) implements Result<O, E> {}

    /**
     * Failed result.
     *
     * @param error Failure.
     * @param <O> Value type.
     * @param <E> Failure type.
     */
    record Error<O, E>(E error) implements Result<O, E> {}

    /**
     * Creates a successful result.
     *
     * @param value Value.
     * @param <O> Value type.
     * @param <E> Failure type.
     * @return Successful result.
     */
    static <O, E> Ok<O, E> Ok(O value) {
        return new Ok<>(value);
    }

    /**
     * Creates a failed result.
     *
     * @param error Failure.
     * @param <O> Value type.
     * @param <E> Failure type.
     * @return Failed result.
     */
    static <O, E> Error<O, E> Error(E error) {
        return new Error<>(error);
    }

    /**
     * Chooses between a value and a failure. Only the chosen supplier runs.
     *
     * @param condition True for a successful result.
     * @param ok Supplier of the value.
     * @param error Supplier of the failure.
     * @param <O> Value type.
     * @param <E> Failure type.
     * @return Result.
     */
    static <O, E> Result<O, E> check(
        boolean condition, Supplier<? extends O> ok, Supplier<? extends E> error
    ) {
        return condition ? Ok(ok.get()) : Error(error.get());
    }

    /**
     * A block that may throw, given a {@link Deferrer} for its clean-ups.
     *
     * @param <O> Value type.
     * @param <E> Exception type.
     */
    @FunctionalInterface
    interface Block<O, E extends Exception> {
        /**
         * @param deferrer Deferrer closed when the block ends.
         * @return Value.
         * @throws E Failure of the block.
         */
        O apply(Deferrer deferrer) throws E;
    }

    /**
     * Runs a block, catching throwables of the given type as a failure.
     * {@link java.lang.Error}s and {@link RuntimeException}s outside the type
     * are rethrown as they are.
     *
     * @param type Exception type class.
     * @param block Block to run. Its deferrer is closed when it ends.
     * @param <O> Value type.
     * @param <E> Exception type.
     * @return Result of the block.
     */
    static <O, E extends Exception> Result<O, E> tryGet(
        Class<E> type, Block<? extends O, ? extends E> block
    ) {
        // Try-with-resources closes the deferrer before the catch runs. A throwable from closing
        // reaches the same catch, and when the block also threw, it is added to the block's
        // throwable as suppressed.
        try (var deferrer = new Deferrer()) {
            return Ok(block.apply(deferrer));
        } catch (Throwable throwable) {
            // There is no default branch, and the compiler accepts this switch only because
            // CheckedThrowable permits exactly these three cases, so any new subtype must be
            // handled here.
            return switch (CheckedThrowable.from(throwable, type)) {
                case CheckedThrowable.Generic<E>(E e) -> Error(e);
                case CheckedThrowable.ErrorThrowable<E>(java.lang.Error e) -> throw e;
                case CheckedThrowable.RuntimeExceptionThrowable<E>(RuntimeException e) -> throw e;
            };
        }
    }

    /**
     * @return True if successful.
     */
    default boolean isOk() {
        return this instanceof Ok;
    }

    /**
     * Returns the value.
     *
     * @return Value.
     * @throws ResultException If failed, wrapping the failure as a throwable.
     */
    default O get() {
        return switch (this) {
            case Ok(O value) -> value;
            // The failure becomes the cause of ResultException: a Throwable as it is, a Failure
            // through its exception, and anything else as an Exception carrying String.valueOf of
            // it. A null failure matches no case, and this pattern switch then throws
            // NullPointerException.
            case Error(E error) -> throw new ResultException(switch (error) {
                case Throwable throwable -> throwable;
                case Failure failure -> failure.exception();
                default -> new Exception(String.valueOf(error));
            });
        };
    }

    /**
     * Returns the failure.
     *
     * @return Failure.
     * @throws NoSuchElementException If successful.
     */
    default E getError() {
        return switch (this) {
            // The value is put into the message by string conversion, so a null value reads
            // "Result is Ok: null".
            case Ok(O value) -> throw new NoSuchElementException("Result is Ok: " + value);
            case Error(E error) -> error;
        };
    }

    /**
     * Maps the value, passing a failure on.
     *
     * @param o_o Value mapper.
     * @param <O2> New value type.
     * @return Mapped result.
     */
    default <O2> Result<O2, E> mapOk(Function<? super O, ? extends O2> o_o) {
        return switch (this) {
            case Ok(O value) -> Ok(o_o.apply(value));
            // A new Error is built rather than returning this, because the value type changes from
            // O to O2.
            case Error(E error) -> Error(error);
        };
    }

    /**
     * Maps the failure, passing a value on.
     *
     * @param e_e Failure mapper.
     * @param <E2> New failure type.
     * @return Mapped result.
     */
    default <E2> Result<O, E2> mapError(Function<? super E, ? extends E2> e_e) {
        return switch (this) {
            // Likewise a new Ok is built, since the failure type changes from E to E2.
            case Ok(O value) -> Ok(value);
            case Error(E error) -> Error(e_e.apply(error));
        };
    }

    /**
     * Runs the next step on the value; skipped on a failure.
     *
     * @param o_r Next step.
     * @param <O2> New value type.
     * @return Result of the next step, or this failure.
     */
    default <O2> Result<O2, E> flatMap(
        Function<? super O, ? extends Result<? extends O2, ? extends E>> o_r
    ) {
        return switch (this) {
            // Results are immutable, so a result of subtypes reads safely as one of the supertypes.
            case Ok(O value) -> Functionals.uncheckedCast(o_r.apply(value));
            case Error(E error) -> Error(error);
        };
    }

    /**
     * Turns a value that fails the filter into a failure.
     *
     * @param filter Filter of the value.
     * @param error Supplier of the failure.
     * @return Filtered result.
     */
    default Result<O, E> filter(Predicate<? super O> filter, Supplier<? extends E> error) {
        return switch (this) {
            // The filter runs only on a value. A failure, or a value that passes, is returned as
            // the same instance, and the error supplier is not called.
            case Ok(O value) when !filter.test(value) -> Error(error.get());
            default -> this;
        };
    }

}
