/*
 * Converts a resource of one type into another, given decoding options.
 */
package bitmap.codec;

import engine.Options;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> resource, Options options);
}
