/*
 * Narrows FileEncoder to Glide Resource values and adds choosing an EncodeStrategy from options.
 */
package engine;

import com.bumptech.glide.load.engine.Resource;

public interface ImageEncoder<T> extends FileEncoder<Resource<T>>{
  com.bumptech.glide.load.EncodeStrategy getEncoder(Options options);
}
