/*
 * Holds an option-to-value map and acts as a key. Digest, equality and hash all derive from the
 * stored values, and lookups fall back to each option's default.
 */
package engine;

import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

public final class Options implements Key{
  public final androidx.collection.ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

  @Override
  public void updateDigest(MessageDigest digest){
    // The index loop avoids creating an iterator; each entry feeds the digest through its own
    // Option.
    for (int i = 0, size = values.size(); i < size; ++i) {
      Option<?> option = values.keyAt(i);
      Object value = values.valueAt(i);
      // key bytes are computed lazily and cached on the option (inside Option.update)
      ((Option<Object>) option).update(value, digest);
    }
  }

  /**
   * containsKey is checked first, so an option stored with a null value returns null; only an
   * absent option yields getDefaultValue.
   */
  public <T> T get(Option<T> option) {
    return values.containsKey(option) ?
            (T) values.get(option) : option.getDefaultValue();
  }

  /**
   * Copies every entry from the other options, overwriting values for options already present.
   */
  public void putAll(Options options) {
    values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
  }

  @Override
  public boolean equals(Object o){
    if(o instanceof Options){
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode(){
    return values.hashCode();
  }

  @Override
  public String toString(){
    return "Options{values=" + values + '}';
  }
}
