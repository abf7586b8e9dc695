package net.zalrotix.functional;

/**
 * A runnable that runs the wrapped runnable on its first {@link #run()} only.
 */
public final class LazyRunnable implements R {
    private R v_v;

    private LazyRunnable(R v_v) {
        this.v_v = v_v;
    }

    /**
     * Wrap a runnable so that it runs at most once.
     *
     * @param v_v Runnable to run on the first {@link #run()}
     * @return Lazy runnable.
     */
    public static LazyRunnable of(R v_v) {
        return new LazyRunnable(v_v);
    }

    /**
     * Synchronized so two first calls at once cannot both run it. If the wrapped run throws, the
     * field stays set and the next call tries again.
     */
    @Override
    public synchronized void run() {
        // The wrapped runnable is dropped once it has run, so later calls do nothing.
        if (v_v != null) {
            v_v.run();
            v_v = null;
        }
    }
}
