/*
 * Maps int keys to int values in a chained hash table, where the hash is the key itself and the
 * bucket is the key with its sign bit cleared, modulo the table length. put adds or replaces
 * entries and grows the table through rehash once count reaches threshold. get returns 0 for a
 * missing key, so a stored 0 cannot be told apart from absence.
 */
package org.wellarel.html.doc.bidi;

/**
 * Maps integers to integers.
 */
public class IntHashMap {
  private Entry[] table;
  private int count;
  private int threshold;
  private float loadFactor;

  public IntHashMap(int initialCapacity, float loadFactor) {
    if (initialCapacity <= 0 || loadFactor <= 0)
    {
      throw new IllegalArgumentException();
    }

    this.loadFactor = loadFactor;
    table = new Entry[initialCapacity];
    // With the defaults 101 and 0.75, the threshold is 75.
    threshold = (int) (initialCapacity * loadFactor);
  }

  public IntHashMap() {
    this(101, 0.75f);
  }

  public int get(int key) {
    Entry[] tab = table;
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      if ((e.hash == hash) && (e.key == key)) {
        return e.value;
      }
    }
    // A missing key returns 0.
    return 0;
  }

  protected void rehash() {
    int oldCapacity = table.length;
    Entry[] oldMap = table;

    // Capacity grows to 2n+1, so it stays odd: 101, 203, 407, 815.
    int newCapacity = oldCapacity * 2 + 1;
    Entry[] newMap = new Entry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    table = newMap;

    for (int i = oldCapacity; i-- > 0; ) {
      for (Entry old = oldMap[i]; old != null; ) {
        Entry e = old;
        old = old.next;

        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        // Each entry is put at the head of its new bucket, which can reverse the order of a chain.
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  public int put(int key, int value) {
    // Makes sure the key is not already in the hashtable. 
    Entry[] tab = table;
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      if ((e.hash == hash) && (e.key == key)) {
        int old = e.value;
        e.value = value;
        return old;
      }
    }

    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded 
      rehash();
      // The retry is needed because tab and index still refer to the old table.
      return put(key, value);
    }

    // Creates the new entry.
    Entry e = new Entry();
    e.hash = hash;
    e.key = key;
    e.value = value;
    e.next = tab[index];
    tab[index] = e;
    count++;
    return 0;
  }

  static class Entry {
    /**
     * Always equal to key, because put stores the key as its hash.
     */
    int hash;
    int key;
    int value;
    Entry next;
  }

}
