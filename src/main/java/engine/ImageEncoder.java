package engine;

import p2.u_2;

/**
 * Encodes a wrapped resource of T and supplies a per-options encoder.
 */
public interface ImageEncoder<T> extends FileEncoder<u_2<T>>{
  com.bumptech.glide.load.c_2 getEncoder(Options options);
}
