/*
 * Unchecked exception offering empty, message-only and cause-only constructors.
 */
package exception;

public class DataException extends RuntimeException{
  public DataException() {
  }

  public DataException(String message) {
    super(message);
  }

  public DataException(Throwable cause) {
    super(cause);
  }
}
