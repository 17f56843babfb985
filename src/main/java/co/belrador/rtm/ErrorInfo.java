package co.belrador.rtm;

/** The error code and description of a failed call. */
public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    public ErrorInfo(int errorCode) {
        this(errorCode, "");
    }

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /** Gets the error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Gets the description of the error. */
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "errorInfo {errorCode: " + errorCode + ", errorDescription: " + errorDescription + "}";
    }
}
