package net.zalrotix.functional;

/**
 * A supplier that computes its value on the first {@link #get()} and returns the same value
 * afterwards.
 *
 * @param <O> the type of results supplied by this supplier
 */
public final class LazySupplier<O> implements S<O> {
    /**
     * Null here marks the value as computed. The value itself cannot mark that, because the
     * supplier may return null.
     */
    private S<O> v_o;
    private O o;

    private LazySupplier(S<O> v_o) {
        this.v_o = v_o;
    }

    /**
     * Wrap a supplier so that it is called at most once.
     *
     * @param v_o Supplier to call on the first {@link #get()}
     * @param <O> Type of the supplier
     * @return Lazy supplier.
     */
    public static <O> LazySupplier<O> of(S<O> v_o) {
        return new LazySupplier<>(v_o);
    }

    /**
     * Synchronized so two first calls at once call the supplier only once. If the supplier throws,
     * nothing is kept and the next call tries again.
     */
    @Override
    public synchronized O get() {
        // The wrapped supplier is dropped once its value is kept, so it is never called again.
        if (v_o != null) {
            o = v_o.get();
            v_o = null;
        }
        return o;
    }
}
