package engine;

import android.content.Context;

import p2.u_2;

/**
 * Must return a resource for the requested size; being a Key, equal transformations must hash
 * alike.
 */
public interface Transformation<T> extends Key{
  u_2<T> transform(Context context, u_2<T> resource, int outWidth, int outHeight);
}
