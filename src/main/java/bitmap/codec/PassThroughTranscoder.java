/*
 * Returns the input resource unchanged, for when source and target types are equal; INSTANCE is
 * one shared object for all types.
 */
package bitmap.codec;

import engine.Options;

import com.bumptech.glide.load.engine.Resource;

public class PassThroughTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    public static final PassThroughTranscoder<?> INSTANCE = new PassThroughTranscoder<>();

    @Override
    public Resource<Z> transcode(Resource<Z> resource, Options options) {
        return resource;
    }
}
