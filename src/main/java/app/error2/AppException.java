/*
 * A checked exception whose only content is the message given to its constructor.
 */
package app.error2;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
