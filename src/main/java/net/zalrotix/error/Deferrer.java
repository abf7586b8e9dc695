package net.zalrotix.error;

import java.util.LinkedHashSet;
import java.util.SequencedSet;
import java.util.Set;

/**
 * Collects deferrables and when closed, closes them.<br>
 * Items deferred after it has been closed are closed immediately.
 */
public non-sealed class Deferrer extends Deferrable {

    // synchronized use
    protected SequencedSet<Deferrable> deferrables = new LinkedHashSet<>();

    public Deferrer() {}

    /**
     * Creates a new deferrer that is automatically removed from the parent
     * if closed.
     *
     * @param parent Parent deferrer.
     */
    @SuppressWarnings("unused")
    public Deferrer(Deferrer parent) { parent.defer(this); }

    /**
     * Creates a deferrer that is closed and does not accept any new
     * deferable items.
     *
     * @return Closed deferrer.
     */
    @SuppressWarnings("unused")
    public static Deferrer closed() {
        var def = new Deferrer();
        // Both fields are null, so isClosed is true and defer closes anything given to it straight
        // away.
        def.deferrersToRemoveFrom = null;
        def.deferrables = null;
        return def;
    }

    /**
     * Adds an item to close when it is closed.
     *
     * @param deferrable Item to close.
     * @return This deferrer.
     */
    public Deferrer defer(Deferrable deferrable) {
        // The deferrable's lock is taken before this one's, matching the order used in close.
        synchronized (deferrable) {
            if (deferrable.isClosed()) return this;
            synchronized (this) {
                if (!isClosed()) {
                    deferrables.add(deferrable);
                    deferrable.deferrersToRemoveFrom.add(this);
                    return this;
                }
            }
        }

        // This is reached when either side is already closed; the item is closed outside the
        // locks.
        deferrable.close();

        return this;
    }

    @Override public final void close() {
        Set<Deferrer> deferrersToRemoveFrom;
        SequencedSet<Deferrable> deferrables;

        // State is swapped out under the lock, so a concurrent defer sees the deferrer as closed.
        synchronized (this) {
            if (isClosed()) return;

            deferrersToRemoveFrom = this.deferrersToRemoveFrom;
            deferrables = this.deferrables;

            this.deferrersToRemoveFrom = null;
            this.deferrables = null;
        }

        deferrersToRemoveFrom
            .forEach(deferrer -> {
                synchronized (deferrer) {
                    if (deferrer.isClosed()) return;

                    deferrer.deferrables.remove(this);
                }
            });

        // Close in reverse order of deferral.
        Close.closeAll(
            Infallible.class,
            deferrables.reversed()
        );
    }

}
