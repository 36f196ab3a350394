/*
 * Turns a decoded bitmap resource into a JPEG byte array at quality 100, wrapped as a Glide
 * BytesResource for code that needs a Bitmap-to-bytes transcoder.
 */
package bitmap.codec;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import engine.Options;

import com.bumptech.glide.load.engine.Resource;

public class BitmapJpegEncoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapJpegEncoder() {
        this.format = Bitmap.CompressFormat.JPEG;
        this.quality = 100;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = resource.get();
        bitmap.compress(this.format, this.quality, byteArrayOutputStream);
        // The source resource is recycled after compression, so callers must not use it once
        // transcode returns.
        resource.recycle();
        return new BytesResource(byteArrayOutputStream.toByteArray());
    }
}
