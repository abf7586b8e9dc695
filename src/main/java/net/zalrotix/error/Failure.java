package net.zalrotix.error;

import java.util.List;

/**
 * Represents a failure, for example from a converter.
 */
public interface Failure {

    /**
     * Failure wrapping an exception.
     *
     * @param <E> Exception type.
     */
    record Of<E extends Exception>(E exception) implements Failure {}

    /**
     * Creates a failure instance based on the provided exception.
     *
     * @param exception Exception instance
     * @param <E> Exception type.
     * @return Failure of the exception instance.
     */
    @SuppressWarnings("UnusedReturnValue")
    static <E extends Exception> Of<E> Of(E exception) {
        // Under this factory name, method references such as Failure::Of can serve as error
        // mappers.
        return new Of<>(exception);
    }

    /**
     * Joins multiple failures into one.
     *
     * @param exception Exception that describes this.
     * @param causes Failures to join.
     */
    record Multi<E extends Failure>(
        Exception exception,
        List<? extends E> causes
    ) implements Failure {
        /**
         * Joins multiple failures into one.
         *
         * @param exception Exception that describes this.
         * @param causes Failures to join.
         */
        public Multi(Exception exception, List<? extends E> causes) {
            this.exception = exception;

            // Each cause's exception is added as suppressed to the given exception, mutating it. A
            // null causes list throws NullPointerException.
            for (E f : causes)
                exception.addSuppressed(f.exception());

            this.causes = causes;
        }
    }

    /**
     * Joins multiple failures into one.
     *
     * @param exception Exception that describes this.
     * @param causes Failures to join.
     * @param <E> Failure type.
     * @return Failure.
     */
    static <E extends Failure>
    Multi<E> Multi(Exception exception, List<? extends E> causes) {
        return new Multi<>(exception, causes);
    }

    /**
     * @return Exception.
     */
    Exception exception();

    /**
     * @return Stack trace.
     */
    default StackTraceElement[] stackTrace() {
        // The trace comes from the wrapped exception.
        return exception().getStackTrace();
    }

}
