package net.zalrotix.error;

/**
 * Error thrown by code that should never be reached.
 */
public final class UnreachableError extends Error {

    /**
     * The constructor is private, so instances come only from the unreachable methods.
     */
    private UnreachableError(String message) {
        super(message);
    }

    /**
     * Always throws {@link UnreachableError}.
     *
     * @param <T> Type expected by the caller, so the call can stand in any expression.
     * @return Never returns.
     */
    public static <T> T unreachable() {
        return unreachable("Entered unreachable code");
    }

    /**
     * Always throws {@link UnreachableError}.
     *
     * @param message Description of the broken expectation.
     * @param <T> Type expected by the caller, so the call can stand in any expression.
     * @return Never returns.
     */
    public static <T> T unreachable(String message) {
        // As an Error it is never inside Result.tryGet's exception type, so tryGet rethrows it
        // rather than returning a failure.
        throw new UnreachableError(message);
    }

}
