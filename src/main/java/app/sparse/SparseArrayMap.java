package app.sparse;

/**
 * Int-keyed map kept as two parallel arrays sorted by key, so lookups use binary search. Removal
 * only marks a slot with DELETED, and compaction is deferred until index-based access, size() or
 * growth needs it.
 */
public final class SparseArrayMap implements Cloneable {

    /**
     * Sentinel compared by identity, so no stored value, including null, can be mistaken for a
     * removed entry.
     */
    private static final Object DELETED = new Object();

    /**
     * True while at least one DELETED slot lies inside the first size entries.
     */
    private boolean needsCompaction = false;

    private int[] keys;

    private int size;

    private Object[] values;

    /**
     * Creates a new SparseArrayMap containing no mappings.
     */
    public SparseArrayMap() {
        this(10);
    }

    /**
     * Slides live entries down in their existing order, so keys stay sorted. Vacated value slots
     * are nulled so removed objects are no longer referenced.
     */
    private void compact() {
        int size = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int num = 0;
        for (int i = 0; i < size; i++) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != num) {
                    keys[num] = keys[i];
                    values[num] = val;
                    values[i] = null;
                }
                num++;
            }
        }
        this.needsCompaction = false;
        this.size = num;
    }

    /**
     * Puts a key/value pair into the SparseArrayMap, optimized for the case where the key is
     * greater than all existing keys in the array.
     *
     * @param key The key.
     * @param value The value.
     */
    public final void append(int key, Object value) {
        // A key not above the current last key would break the sort order, so it goes through the
        // general insertion path.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            put(key, value);
            return;
        }

        // Compacting only when full can free room and avoid growing the arrays.
        if (this.needsCompaction && this.size >= this.keys.length) {
            compact();
        }

        int pos = this.size;
        if (pos >= this.keys.length) {
            // Round the needed byte size up to the next (2^k - 12) bytes
            int bytes = (pos + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            int n = bytes / 4;

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }

        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = pos + 1;

    }

    /**
     * Removes all key-value mappings from this SparseArrayMap.
     */
    public final void clear() {
        int size = this.size;
        Object[] values = this.values;

        for (int i = 0; i < size; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.needsCompaction = false;
    }

    /**
     * Creates and returns a copy of this SparseArrayMap.
     *
     * @return A copy of this SparseArrayMap.
     */
    @Override
    public final SparseArrayMap clone() {
        SparseArrayMap clone = null;

        try {
            clone = (SparseArrayMap) super.clone();
            // The arrays are copied so the two maps never share storage. The stored values
            // themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }

        return clone;
    }

    /**
     * Gets the Object mapped from the specified key or the specified Object if no such mapping has
     * been made.
     *
     * @param key The key.
     * @param valueIfKeyNotFound The value returned when no mapping exists.
     * @return The value.
     */
    public final Object getOrDefault(int key, Integer valueIfKeyNotFound) {
        int[] keys = this.keys;
        int i = ArrayUtils.binarySearch(this.size, key, keys);

        // A key that is still present but marked DELETED counts as missing.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return this.values[i];
        }
    }

    /**
     * Returns the key from the {@code index}th key-value mapping that this SparseArrayMap
     * stores.
     *
     * @param index The index.
     * @return The key.
     */
    public final int keyAt(int index) {
        // Indexes refer only to live entries, so removed slots must be squeezed out first.
        if (this.needsCompaction) {
            compact();
        }

        return this.keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     *
     * @param key The key.
     * @param value The value.
     */
    public final void put(int key, Object value) {
        int pos;
        int[] keys = this.keys;
        int i = ArrayUtils.binarySearch(this.size, key, keys);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            i = ~i;

            // A removed slot at the insertion point can take the new key without shifting, because
            // the key still fits between its neighbours.
            if (i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compaction moves entries, so the insertion index must be searched again afterwards.
            if (this.needsCompaction && this.size >= this.keys.length) {
                compact();

                int[] compactedKeys = this.keys;
                i = ~ArrayUtils.binarySearch(this.size, key, compactedKeys);
            }

            pos = this.size;
            if (pos >= this.keys.length) {
                // Round the needed byte size up to the next (2^k - 12) bytes
                int bytes = (pos + 1) * 4;
                for (int shift = 4; shift < 32; shift++) {
                    int candidate = (1 << shift) - 12;
                    if (bytes <= candidate) {
                        bytes = candidate;
                        break;
                    }
                }
                int n = bytes / 4;

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }
            // pos is reused here as the number of entries after i that shift one place right.
            pos = this.size - i;
            if (pos != 0) {
                int[] keyArray = this.keys;
                System.arraycopy(keyArray, i, keyArray, i + 1, pos);
                Object[] valueArray = this.values;
                System.arraycopy(valueArray, i, valueArray, i + 1, this.size - i);
            }
            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     *
     * @param key The key.
     */
    public final void remove(int key) {
        int[] keys = this.keys;
        int i = ArrayUtils.binarySearch(this.size, key, keys);

        // The key stays in place, so a later put of the same key finds it and simply overwrites
        // the value.
        if (i >= 0 && this.values[i] != DELETED) {
            this.values[i] = DELETED;
            this.needsCompaction = true;
        }
    }

    /**
     * Gets the number of key-value mappings that this SparseArrayMap currently stores.
     *
     * @return The size.
     */
    public final int size() {
        if (this.needsCompaction) {
            compact();
        }

        return this.size;
    }

    /**
     * Returns the value from the {@code index}th key-value mapping that this SparseArrayMap
     * stores.
     *
     * @param index The index.
     * @return The value.
     */
    public final Object valueAt(int index) {
        if (this.needsCompaction) {
            compact();
        }

        return this.values[index];
    }

    /**
     * Returns a string representation of this SparseArrayMap.
     *
     * @return The string.
     */
    @Override
    public final String toString() {
        // size() compacts, so the loop below only sees live entries.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself would otherwise recurse without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Constructs a new SparseArrayMap containing no mappings.
     *
     * @param initialCapacity The initial capacity.
     */
    public SparseArrayMap(int initialCapacity) {
        // Both empty arrays come from ArrayUtils, and the first insertion grows them. For example,
        // 4 bytes rounds to 4, giving one slot.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            // Round the needed byte size up to the next (2^k - 12) bytes
            int bytes = initialCapacity * 4;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            int capacity = bytes / 4;

            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
    }
}
