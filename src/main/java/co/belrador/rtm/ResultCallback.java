package co.belrador.rtm;

/** The API call result callback interface. */


public interface ResultCallback<T> {
    /**
     * Occurs when a user successfully calls the asynchronous RTM API. <p>
     * If the API call is successful, the SDK automatically triggers this callback.
     * You can get information about the operation result by obtaining the output parameter T.
     * @param response The operation result.
     *
     */
	void onSuccess(T response);

    /**
     * Occurs when a user fails to call the asynchronous RTM API. <p>
     * If the API call fails, the SDK automatically triggers this callback.
     * You can get an <b>ErrorInfo</b> object to get the error information.
     * @param errorInfo The error information of the operation result.
     */
    void onFailure(ErrorInfo errorInfo);
}
