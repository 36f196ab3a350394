/*
 * Contract for keys: implementers write their identity into a MessageDigest and must define equals
 * and hashCode. UTF-8 is the shared charset.
 */
package engine;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
  Charset CHARSET = Charset.forName("UTF-8");

   void updateDigest(MessageDigest digest);

   @Override
   boolean equals(Object o);

   @Override
   int hashCode();
}
