package net.zalrotix.error;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.zalrotix.functional.Functionals;

/**
 * Interface for closing stuff without an obligation.
 *
 * @param <E> Exception type.
 */
@FunctionalInterface
public interface Close<E extends Exception> extends AutoCloseable {

    /**
     * Narrowing the exception to E lets callers of Infallible closers skip handling checked
     * exceptions.
     */
    @Override void close() throws E;

    /**
     * Attempts to open all autocloseables. If at any point any of them fails,
     * the ones that were opened become closed, and the exception is rethrown.
     *
     * @param stream Items to open. This is a collection of streams in case
     *               you want to compose multiple lists of suppliers together.
     * @param <T> Item type.
     * @return List of items.
     * @throws RuntimeException Happens when <i>stream</i> throws a
     * {@link RuntimeException} when instantiating.
     * @throws Error Happens when <i>stream</i> throws an {@link Error} when
     * instantiating.
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    static <T extends AutoCloseable> List<T> openAll(
        Stream<Supplier<? extends T>>... stream
    ) {
        // Items are kept in opening order so that a failure can close everything already opened.
        var result = new ArrayList<T>();
        RuntimeException runtimeException = null;
        Error error = null;

        // Suppliers are flattened lazily, so suppliers after a failing one are never invoked.
        for (Supplier<? extends T> item : (Iterable<Supplier<? extends T>>) Stream.of(stream).flatMap(Functionals.f())::iterator) try {
            result.add(item.get());
        } catch (RuntimeException e) {
            runtimeException = e;
            break;
        } catch (Error e) {
            error = e;
            break;
        }

        if (runtimeException != null) {
            // Close failures are attached as suppressed to the original exception, so the first
            // failure stays primary.
            for (T item : result) try {
                item.close();
            } catch (Throwable e) {
                runtimeException.addSuppressed(e);
            }
            throw runtimeException;
        }

        if (error != null) {
            // The same cleanup is repeated for Errors, so they are not swallowed either.
            for (T item : result) try {
                item.close();
            } catch (Throwable e) {
                error.addSuppressed(e);
            }
            throw error;
        }

        return result;
    }

    /**
     * Attempts to open all autocloseables. If at any point any of them fails,
     * the ones that were opened become closed, and the exception is rethrown.
     *
     * @param col Items to open. This is a collection of collections in case
     *            you want to compose multiple lists of suppliers together.
     * @param <T> Item type.
     * @return List of items.
     * @throws RuntimeException Happens when <i>stream</i> throws a
     * {@link RuntimeException} when instantiating.
     * @throws Error Happens when <i>stream</i> throws an {@link Error} when
     * instantiating.
     */
    @SafeVarargs
    static <T extends AutoCloseable> List<T> openAll(
        Collection<Supplier<? extends T>>... col
    ) {
        return openAll(Stream.of(col).flatMap(Collection::stream));
    }

    /**
     * Attempts to open all autocloseables. If at any point any of them fails,
     * the ones that were opened become closed, and the exception is rethrown.
     *
     * @param args Items to open.
     * @param <T> Item type.
     * @return List of items.
     * @throws RuntimeException Happens when <i>stream</i> throws a
     * {@link RuntimeException} when instantiating.
     * @throws Error Happens when <i>stream</i> throws an {@link Error} when
     * instantiating.
     */
    @SafeVarargs
    static <T extends AutoCloseable> List<T> openAll(
        Supplier<? extends T>... args
    ) {
        return openAll(Stream.of(args));
    }

    /**
     * Closes a group of throwable closers, combining their exceptions, if any.
     * <b>This does not stop on failure!</b>
     *
     * @param exType Generic exception type class. This is to differentiate
     *               which exceptions to consider that are not just
     *               {@link Error} or {@link RuntimeException}.
     * @param stream Closers to close.
     * @param <T> Closer type.
     * @param <E> Exception type.
     */
    @SafeVarargs
    static <T extends Close<E>, E extends Exception>
    void closeAll(Class<E> exType, Stream<? extends T>... stream) throws E {
        // The loop keeps going after a failure; every closer is closed, and later failures are
        // suppressed into the first.
        CheckedThrowable<E> failure = null;

        for (T item : (Iterable<T>) Stream.of(stream)
            .<T>flatMap(i -> i.map(t -> t))::iterator
        ) try {
            item.close();
        } catch (Throwable e) {
            failure = CheckedThrowable.merge(failure, CheckedThrowable.from(e, exType));
        }

        // Errors and runtime exceptions are rethrown as-is; only exType is thrown as checked.
        if (failure != null) failure.throwAll();
    }

    /**
     * Closes a group of throwable closers, combining their exceptions, if any.
     * <b>This does not stop on failure!</b>
     *
     * @param exType Generic exception type class. This is to differentiate
     *               which exceptions to consider that are not just
     *               {@link Error} or {@link RuntimeException}.
     * @param col Closers to close. This is a collection of collections in
     *            case you want to compose multiple lists of suppliers
     *            together.
     * @param <T> Closer type.
     * @param <E> Exception type.
     */
    @SafeVarargs
    static <T extends Close<E>, E extends Exception>
    void closeAll(Class<E> exType, Collection<? extends T>... col) throws E {
        closeAll(exType, Stream.of(col).flatMap(Collection::stream));
    }

    /**
     * Closes a group of throwable closers, combining their exceptions, if any.
     * <b>This does not stop on failure!</b>
     *
     * @param exType Generic exception type class. This is to differentiate
     *               which exceptions to consider that are not just
     *               {@link Error} or {@link RuntimeException}.
     * @param args Closers to close.
     * @param <T> Closer type.
     * @param <E> Exception type.
     */
    @SafeVarargs
    static <T extends Close<E>, E extends Exception>
    void closeAll(Class<E> exType, T... args) throws E {
        closeAll(exType, Stream.of(args));
    }

}
