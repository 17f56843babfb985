package co.belrador.rtm;

/** The ID of an upload or download request, used to cancel it. */
public class RtmRequestId {
    private long requestId;

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /** Gets the request ID. */
    public long getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "rtmRequestId {requestId: " + requestId + "}";
    }
}
