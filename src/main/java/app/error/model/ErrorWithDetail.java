package app.error.model;

/**
 * Passes all three values through, for errors that carry details.
 */
public class ErrorWithDetail extends ErrorDetail {

    public ErrorWithDetail(int errorCode, String errorMessage, String details) {

        super(errorCode, errorMessage, details);
    }

}
