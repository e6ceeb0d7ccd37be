package app.error.model;

import java.io.Serializable;

/**
 * A class providing details of an error
 */
public class ErrorDetail implements Serializable {
    /**
     * Public, mutable fields; subclasses differ only in constructor arguments.
     */
    public int code;
    public String message;
    public String details;

    public ErrorDetail(int errorCode, String errorMessage, String details) {

        this.code = errorCode;
        this.message = errorMessage;
        this.details = details;
    }
}
