/*
 * Carries a numeric error code and a message through the cache and sync callbacks. The exception
 * message joins them as code:message, so code 3004 with "Unable to read events" gives "3004:Unable
 * to read events". toString shows the same two fields in bracketed form.
 */
package app.error;

public class AdpException extends Exception implements AdpError {
    public int errorCode;
    public String errorMessage;

    public AdpException(final int errCode, final String errMessage) {
        super(errCode + ":" + errMessage);
        this.errorCode = errCode;
        this.errorMessage = errMessage;
    }

    public AdpException(final int errCode, final String errMessage, final Throwable t) {
        super(errCode + ":" + errMessage, t);
        this.errorCode = errCode;
        this.errorMessage = errMessage;
    }

    @Override
    public String toString() {
        return "ADPError [mErrorCode="
                + errorCode
                + ", mErrorMessage="
                + errorMessage
                + "]";
    }
}
