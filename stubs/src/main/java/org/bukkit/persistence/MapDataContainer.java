// Stand-in for the Paper server API: a persistent data container held in a map. Values are stored
// and handed out as copies, as the server's tag storage does, and can be written as bytes.
package org.bukkit.persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;

/**
 * Values are kept as the Java objects themselves, and get only checks that the stored object is an
 * instance of the type's complex class; Paper converts each value through its data type into a
 * tag.
 */
public class MapDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    private static Object copy(Object v) {
        return v instanceof MapDataContainer c ? c.copy() : v instanceof byte[] b ? b.clone() : v;
    }

    public MapDataContainer copy() {
        MapDataContainer c = new MapDataContainer();
        values.forEach((k, v) -> c.values.put(k, copy(v)));
        return c;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The type argument is ignored, a null value throws NullPointerException and a null key is
        // stored; Paper throws IllegalArgumentException for a null key or value.
        values.put(key, copy(Objects.requireNonNull(value)));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(copy(v)) : null;
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C v = get(key, type);
        return v != null ? v : defaultValue;
    }

    @Override
    public void remove(NamespacedKey key) { values.remove(key); }

    @Override
    public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }

    @Override
    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public PersistentDataAdapterContext getAdapterContext() { return MapDataContainer::new; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapDataContainer c) || !c.values.keySet().equals(values.keySet())) return false;
        for (NamespacedKey k : values.keySet()) if (!Objects.deepEquals(values.get(k), c.values.get(k))) return false;
        return true;
    }

    @Override
    public int hashCode() { return values.keySet().hashCode(); }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey().getNamespace());
            out.writeUTF(e.getKey().getKey());
            Object v = e.getValue();
            if (v instanceof Integer i) {
                out.writeByte('I');
                out.writeInt(i);
            } else if (v instanceof String s) {
                out.writeByte('S');
                out.writeUTF(s);
            } else if (v instanceof byte[] b) {
                out.writeByte('B');
                out.writeInt(b.length);
                out.write(b);
            } else {
                out.writeByte('C');
                ((MapDataContainer) v).write(out);
            }
        }
    }

    public static MapDataContainer read(DataInputStream in) throws IOException {
        MapDataContainer c = new MapDataContainer();
        for (int n = in.readInt(); n > 0; n--) {
            String namespace = in.readUTF(), key = in.readUTF();
            NamespacedKey k = new NamespacedKey(namespace, key);
            switch (in.readByte()) {
                case 'I' -> c.values.put(k, in.readInt());
                case 'S' -> c.values.put(k, in.readUTF());
                case 'B' -> c.values.put(k, in.readNBytes(in.readInt()));
                default -> c.values.put(k, read(in));
            }
        }
        return c;
    }
}
