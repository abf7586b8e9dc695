package net.zalrotix.error;

import java.util.Objects;

/**
 * Represents a caught throwable, which can be {@link Error},
 * {@link RuntimeException}, or {@link Exception}.
 * <p>
 * <b>The {@link Throwable} class itself is not supported!</b>
 *
 * @param <E> Exception type.
 */
public sealed interface CheckedThrowable<E extends Exception> {

    /**
     * An {@link Error} as a {@link CheckedThrowable}.
     *
     * @param throwable Error.
     * @param <E> Exception type.
     */
    record ErrorThrowable<E extends Exception>(Error throwable)
        implements CheckedThrowable<E>
    {
        /**
         * Checks if the argument is null.
         *
         * @param throwable Error.
         */
        public ErrorThrowable {
            // Null is rejected so that throwAll and merge can always use the wrapped throwable.
            Objects.requireNonNull(throwable);
        }

        /**
         * Errors are unchecked, so this can be thrown without declaring E.
         */
        @Override public void throwAll() { throw throwable; }
    }

    /**
     * A {@link RuntimeException} as a {@link CheckedThrowable}.
     *
     * @param throwable Runtime exception.
     * @param <E> Exception type.
     */
    record RuntimeExceptionThrowable<E extends Exception>(
        RuntimeException throwable
    ) implements CheckedThrowable<E> {
        /**
         * Checks if the argument is null.
         *
         * @param throwable Runtime exception.
         */
        public RuntimeExceptionThrowable {
            Objects.requireNonNull(throwable);
        }

        /**
         * Runtime exceptions are unchecked, so this can be thrown without declaring E.
         */
        @Override public void throwAll() { throw throwable; }
    }

    /**
     * A {@link E} as a {@link CheckedThrowable}.
     *
     * @param throwable Exception.
     * @param <E> Exception type.
     */
    record Generic<E extends Exception>(E throwable)
        implements CheckedThrowable<E>
    {
        /**
         * Checks if the argument is null.
         *
         * @param throwable Exception.
         */
        public Generic {
            Objects.requireNonNull(throwable);
        }

        /**
         * This is the only variant that actually throws the checked type E.
         */
        @Override public void throwAll() throws E { throw throwable; }
    }

    /**
     * Throws the wrapped throwable.
     *
     * @throws E Exception in case that it was wrapped specifically.
     */
    void throwAll() throws E;

    /**
     * Returns the raw throwable of this wrapped throwable, even if it's an
     * {@link Error} or {@link RuntimeException}.
     *
     * @return Throwable.
     */
    Throwable throwable();

    /**
     * Merges two checked throwables by combining their exceptions.
     * <ul>
     *     <li>
     *         If one of the arguments is null, the other one is returned.
     *     </li>
     *     <li>
     *         Otherwise the second throwable is added as suppressed to the
     *         first one, and the first one is returned.
     *     </li>
     * </ul>
     *
     * @param e1 Throwable 1 to merge, or null.
     * @param e2 Throwable 2 to merge, or null.
     * @param <E> Generic throwable type.
     * @return Merged exceptions.
     */
    static <E extends Exception>
    CheckedThrowable<E> merge(CheckedThrowable<E> e1, CheckedThrowable<E> e2) {
        // A null on either side lets callers fold failures starting from null.
        if (e1 == null) return e2;
        if (e2 == null) return e1;

        // This mutates e1's throwable and keeps e1 as the primary failure.
        e1.throwable().addSuppressed(e2.throwable()); return e1;
    }

    /**
     * Creates a wrapped throwable from a discovered throwable in the block.
     *
     * @param throwable Throwable. Can be null.
     * @param exType Exception type class.
     * @param <E> Exception type.
     * @return Wrapped. Can be null.
     */
    static <E extends Exception>
    CheckedThrowable<E> from(
        Throwable throwable, Class<E> exType
    ) { return switch (throwable) {
        // A null throwable maps to null, so it is neutral in merge.
        case null -> null;

        // This case comes first, so an exType that is itself a RuntimeException type is wrapped as
        // Generic rather than as RuntimeExceptionThrowable.
        case Throwable t when
            exType != null && exType.isInstance(t)
            -> new Generic<>(exType.cast(t));

        case Error error -> new ErrorThrowable<>(error);
        case RuntimeException e -> new RuntimeExceptionThrowable<>(e);
        // A checked exception outside exType cannot be represented, so it becomes an
        // IllegalStateException with the original as its cause.
        default -> throw new IllegalStateException(
            "Thrown an exception that does not match the catchable generic type",
            throwable
        );
    }; }

}
