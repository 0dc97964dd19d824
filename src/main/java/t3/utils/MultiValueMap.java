/*
 * Wraps a map through Guava's ForwardingMap, which forwards every operation to delegate. Only get
 * is changed, so that it creates missing values on demand.
 */
package t3.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ForwardingMap;

/**
 * A map whose {@link #get(Object)} creates the value of a missing key with the factory and keeps
 * it, typically a collection the caller then adds to: {@code map.get(key).add(value)}.
 */
public class MultiValueMap<K, V> extends ForwardingMap<K, V> {

    private final Map<K, V> delegate;
    private final Function<K, V> factory;

    /** Keeps its entries in the order their keys were first used. */
    public MultiValueMap(Function<K, V> factory) {
        this(new LinkedHashMap<>(), factory);
    }

    /** Keeps its entries in the given map. */
    public MultiValueMap(Map<K, V> delegate, Function<K, V> factory) {
        this.delegate = delegate;
        this.factory = factory;
    }

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // Even a plain lookup adds the key, so the map's size grows after get on an absent key. If
        // factory returns null, computeIfAbsent stores nothing and get returns null.
        return delegate.computeIfAbsent((K) key, factory);
    }
}
