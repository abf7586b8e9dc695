package net.zalrotix.error;

/**
 * Runtime exception wrapping another throwable.
 */
final class ResultException extends RuntimeException {

    public ResultException(Throwable exception) {
        // The wrapped throwable is kept as the cause.
        super(exception);
    }

}
