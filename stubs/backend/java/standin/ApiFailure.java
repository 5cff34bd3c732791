/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * Thrown by a route handler to answer with the failure envelope (HTTP 200)
 * {"isSuccessfull":false,"result":{"errorCode":code,"errorDescription":message}}.
 */
package standin;

public class ApiFailure extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public ApiFailure(int code, String text) {
        super(text);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
