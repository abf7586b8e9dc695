package net.zalrotix.functional;

/**
 * A type with a single value, for results that carry no information.
 */
public final class Unit {
    private static final Unit UNIT = new Unit();

    /**
     * Private so UNIT stays the only instance, which lets callers compare by identity.
     */
    private Unit() {
    }

    /**
     * @return The only {@link Unit} value.
     */
    public static Unit unit() {
        return UNIT;
    }
}
