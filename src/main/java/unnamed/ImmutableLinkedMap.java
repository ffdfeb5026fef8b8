/*
 * Keeps entries in insertion order, like LinkedHashMap, and passes every key and value through
 * Internal.checkNotNull before storing it. Once makeImmutable clears the mutable flag, each
 * mutator (put, putAll, remove, clear and addAll) throws UnsupportedOperationException. The shared
 * EMPTY_MAP is frozen when the class loads. equals and hashCode compare and hash byte[] values by
 * content, not by array identity.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableLinkedMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * Shared by every emptyMap caller; the static block freezes it, so any write through it
     * throws.
     */
    public static final ImmutableLinkedMap EMPTY_MAP = new ImmutableLinkedMap();
    public boolean mutable = true;

    public ImmutableLinkedMap() {
    }

    public ImmutableLinkedMap(Map<K, V> map) {
        super(map);
    }

    /**
     * Every mutator calls this before changing anything, so a frozen map is never partly modified.
     */
    public final void checkMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final void addAll(ImmutableLinkedMap<K, V> immutableLinkedMap) {
        checkMutable();
        // Skipping putAll for an empty source saves its null scan. The mutability check above
        // still runs first.
        if (!immutableLinkedMap.isEmpty()) {
            putAll(immutableLinkedMap);
        }
    }

    @Override
    public final void clear() {
        checkMutable();
        super.clear();
    }

    /**
     * The new map starts with mutable true even when this map is frozen, so copyOf gives an
     * editable copy.
     */
    public final ImmutableLinkedMap<K, V> copyOf() {
        ImmutableLinkedMap<K, V> immutableLinkedMap;
        if (isEmpty()) {
            immutableLinkedMap = new ImmutableLinkedMap<>();
        } else {
            immutableLinkedMap = new ImmutableLinkedMap<>(this);
        }
        return immutableLinkedMap;
    }

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        return isEmpty() ? Collections.emptySet() : super.entrySet();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Map)) {
            return false;
        }
        Map map = (Map) obj;
        boolean z = true;
        if (this != map) {
            if (size() == map.size()) {
                Iterator it = entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (!map.containsKey(entry.getKey())) {
                        z = false;
                        break;
                    }
                    Object value = entry.getValue();
                    Object obj2 = map.get(entry.getKey());
                    // Example: two separate arrays both holding {1, 2} count as equal through
                    // Arrays.equals. Values of any other type fall back to their own equals.
                    if (!(!(value instanceof byte[]) || !(obj2 instanceof byte[]) ? value.equals(obj2) : Arrays.equals((byte[]) value, (byte[]) obj2))) {
                        z = false;
                        break;
                    }
                }
            } else {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        Iterator it = entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Adds key hash XOR value hash over all entries, so the result does not depend on
            // order. Because byte[] is hashed by content, maps that equals accepts also hash
            // alike.
            i += hashOf(entry.getKey()) ^ hashOf(entry.getValue());
        }
        return i;
    }

    @Override
    public final V put(K k, V v) {
        checkMutable();
        Internal.checkNotNull(k);
        Internal.checkNotNull(v);
        return super.put(k, v);
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        checkMutable();
        // Checks every entry before copying any of them, so one null key or value leaves the map
        // unchanged.
        for (Object key : map.keySet()) {
            Internal.checkNotNull(key);
            Internal.checkNotNull(map.get(key));
        }
        super.putAll(map);
    }

    @Override
    public final V remove(Object obj) {
        checkMutable();
        return super.remove(obj);
    }

    public static int hashOf(Object obj) {
        if (obj instanceof byte[]) {
            return Internal.hashCode((byte[]) obj);
        }
        // A map holding a LazyValue key or value makes hashCode throw
        // UnsupportedOperationException.
        if (obj instanceof LazyValue) {
            throw new UnsupportedOperationException();
        }
        return obj.hashCode();
    }

    public static <K, V> ImmutableLinkedMap<K, V> emptyMap() {
        return EMPTY_MAP;
    }

    static {
        EMPTY_MAP.makeImmutable();
    }

    public final boolean isMutable() {
        return this.mutable;
    }

    public final void makeImmutable() {
        this.mutable = false;
    }
}
