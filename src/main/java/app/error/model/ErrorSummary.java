package app.error.model;

/**
 * Error with only code and message; details starts null.
 */
public class ErrorSummary extends ErrorDetail {

    public ErrorSummary(int errorCode, String errorMessage) {

        super(errorCode, errorMessage, null);
    }

}
