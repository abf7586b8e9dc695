package net.zalrotix.error;

/**
 * Failure type that should never be instantiated.
 */
public final class Infallible extends RuntimeException implements Failure {

    private Infallible() {
        // Construction always fails, so no Infallible value can exist.
        UnreachableError.unreachable("tried to create an `Infallible`");
    }

    /**
     * Converts this exception into the expected type.
     *
     * @param <E> Expected type.
     * @return Exception.
     */
    public <E> E coerce() {
        // This can only run on an instance, and none exists, so it never really returns.
        throw this;
    }

    @Override
    public Exception exception() {
        return this;
    }

}
