/*
 * Generic contract for writing data to a file under given options, returning a boolean.
 */
package engine;

import java.io.File;

public interface FileEncoder<T> {
  boolean encode(T data, File file, Options options);
}
