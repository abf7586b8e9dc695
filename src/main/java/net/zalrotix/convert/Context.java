package net.zalrotix.convert;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.zalrotix.functional.Functionals;

import static net.zalrotix.functional.Functionals.optional;

/**
 * Immutable context for applying {@link Converter} objects.
 */
public final class Context {
    /**
     * Context key used to identify the entries.
     *
     * @param <T> associated value type
     */
    public static final class Key<T> {
    }

    /**
     * This map always comes from Map.of or Map.copyOf, so it cannot be modified and rejects null
     * keys and values.
     */
    private final Map<Key<?>, Object> raw;

    private Context(Map<Key<?>, Object> raw) {
        this.raw = raw;
    }

    /**
     * Construct empty context.
     */
    public Context() {
        this(Map.of());
    }

    /**
     * Find an entry in the context by key.
     * <p>
     * Behavior is undefined if the value is found for the key, but the value
     * is not of expected type. This implementation does not perform runtime
     * type checking.
     *
     * @param key   the key to search by
     * @param <T>   expected type of the value associated with key
     * @return the value, if found
     */
    public <T> Optional<T> find(Key<T> key) {
        return optional(raw.get(key)).map(Functionals::uncheckedCast);
    }

    /**
     * Same as {@link #find(Key)} but throws {@link NoSuchElementException} if
     * entry is not present.
     *
     * @param key the key to search by
     * @param <T> expected type of the value associated with key
     * @return the value
     * @throws NoSuchElementException if no entry matched the key
     */
    public <T> T get(Key<T> key) throws NoSuchElementException {
        return find(key).orElseThrow();
    }

    /**
     * Construct another context with a new entry added to the current.
     *
     * @param key   the key to associate the value with
     * @param value value to add to the context
     * @param <T>   type of the value
     * @return new {@link Context} with additional entry
     */
    public <T> Context with(Key<T> key, T value) {
        // Every with call copies the whole map, so adding entries costs time linear in the context
        // size. Contexts already handed out are never changed.
        return new Context(addImmutable(raw, key, value));
    }

    /**
     * Construct another context without the entry, if it exists.
     *
     * @param key   the key of entry to remove
     * @param <T>   type of the value
     * @return new {@link Context} without the entry, if it exists
     */
    public <T> Context without(Key<T> key) {
        return new Context(removeImmutable(raw, key));
    }

    // Implementation

    private static <K, V> Map<K, V> addImmutable(
        Map<K, V> map, K key, V value
    ) {
        HashMap<K, V> newMap = new HashMap<>(map);
        newMap.put(key, value);
        // Map.copyOf throws on a null value, so with cannot store null.
        return Map.copyOf(newMap);
    }

    private static <K, V> Map<K, V> removeImmutable(Map<K, V> map, K key) {
        HashMap<K, V> newMap = new HashMap<>(map);
        newMap.remove(key);
        return Map.copyOf(newMap);
    }
}
