package engine;

import java.security.MessageDigest;

public final class Options implements Key{
  /**
   * Iteration order of this map decides the byte order fed to the digest, so equal maps must
   * iterate alike.
   */
  public final o.a_2<Option<?>, Object> values = new j3.b_2<>();

  @Override
  public void updateDigest(MessageDigest digest){
    for (int i = 0, size = values.c; i < size; ++i) {
      Option<?> option = values.h(i);
      Object value = values.l(i);
      Option.CacheKeyUpdater updater = option.cacheKeyUpdater;
      // key bytes are computed lazily and cached on the option
      if (option.keyBytes == null) {
        option.keyBytes = option.key.getBytes(CHARSET);
      }
      updater.update(option.keyBytes, value, digest);
    }
  }

  public <T> T get(Option<T> option) {
    // A stored null is returned as null; the default applies only when the option is absent.
    return values.e(option) >= 0 ?
            (T) values.getOrDefault(option, null) : option.defaultValue;
  }

  /**
   * Entries from the argument are merged in, presumably overwriting options already present.
   */
  public void putAll(Options options) {
    values.i(options.values);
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
