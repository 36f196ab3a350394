/*
 * A key that also turns a resource into a new one sized for the given output width and height.
 */
package engine;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key{
  Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
