package net.zalrotix.error;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.zalrotix.functional.Functionals;
import net.zalrotix.functional.Iterables;

/**
 * Represents an item that can be released within a {@link Deferrer}.
 * If not canceled, the {@link Close} interface is invoked.
 */
public abstract sealed class Deferrable implements Close<Infallible>
    permits Deferrable.Of, Deferrable.Noop, Deferrer
{
    // synchronized use
    protected Set<Deferrer> deferrersToRemoveFrom =
        Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * @return True if closed.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isClosed() {
        return deferrersToRemoveFrom == null;
    }

    /**
     * Class that does nothing.
     */
    static final class Noop extends Deferrable {
        private static final Deferrable INSTANCE = new Noop();

        /**
         * A null set means the no-op counts as closed from the start, so a deferrer never holds
         * it.
         */
        private Noop() { deferrersToRemoveFrom = null; }

        @Override public void close() {}
    }

    /**
     * Returns a deferrable that does nothing.
     *
     * @return No-op.
     */
    public static Deferrable noop() { return Noop.INSTANCE; }

    /**
     * Deferrable of a {@link Close} item.
     */
    static final class Of extends Deferrable {
        private Close<Infallible> item;

        private Of(Close<Infallible> item) { this.item = item; }

        @Override public void close() {
            Set<Deferrer> deferrersToRemoveFrom;
            Close<Infallible> item;

            // Fields are cleared under the lock so that close runs only once, even under
            // concurrent calls.
            synchronized (this) {
                if (isClosed()) return;

                deferrersToRemoveFrom = this.deferrersToRemoveFrom;
                item = this.item;

                this.deferrersToRemoveFrom = null;
                this.item = null;
            }

            // Each deferrer is unregistered outside this object's lock, taking only the deferrer's
            // own lock, so the two locks are never held together.
            deferrersToRemoveFrom
                .forEach(deferrer -> {
                    synchronized (deferrer) {
                        if (deferrer.isClosed()) return;

                        deferrer.deferrables.remove(this);
                    }
                });

            // The wrapped item is closed last, outside every lock.
            item.close();
        }
    }

    /**
     * Turns a {@link Close} item into a deferrable.
     *
     * @param close Item.
     * @return Deferrable instance.
     */
    public static Deferrable of(Close<Infallible> close) {
        // An existing deferrable is not wrapped again, so it keeps its own close-once state.
        if (close instanceof Deferrable deferrable) return deferrable;
        return new Of(close);
    }

    /**
     * Combines a group of deferrables.
     *
     * @param handles All handles to combine.
     * @return Deferrer of all the items.
     */
    public static Deferrable combine(Deferrable... handles) {
        return combine(Stream.of(handles));
    }

    /**
     * Combines groups of deferrables.
     *
     * @param handles All handles to combine.
     * @return Deferrer of all the items.
     */
    @SuppressWarnings("unused")
    @SafeVarargs
    public static Deferrable combine(Iterable<? extends Deferrable>... handles) {
        return combine(Stream.of(handles).flatMap(Iterables::stream));
    }

    /**
     * Combines streams of deferrables.
     *
     * @param handles All handles to combine.
     * @return Deferrer of all the items.
     */
    @SafeVarargs
    public static Deferrable combine(Stream<? extends Deferrable>... handles) {
        var deferrer = new Deferrer();
        Stream.of(handles).<Deferrable>flatMap(Functionals.f()).forEach(deferrer::defer);
        return deferrer;
    }

    /**
     * Collecting a result of a deferrable as one result.
     * The first failure of all results will produce the error, rest will be
     * dropped, and everything that is successful will be closed. If all
     * results succeed, they are combined via {@link #combine(Iterable[])}.
     *
     * @param <E> Error type.
     * @return Collector.
     */
    public static <E> Collector<Result<Deferrable, E>, ?, Result<Deferrable, E>>
    combining() {
        return Collectors.collectingAndThen(
            Results.toResults(),
            results -> switch (results.result()) {
                // The ok list is combined in order, so its items are later closed in reverse
                // order.
                case Result.Ok(List<Deferrable> ok) -> Result.Ok(combine(ok));
                case Result.Error(List<E> error) -> {
                    // The successful deferrables are closed here; only the first error is
                    // returned.
                    Close.closeAll(Infallible.class, results.oks());
                    yield Result.Error(error.getFirst());
                }
            }
        );
    }

}
