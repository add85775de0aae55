// Stand-in for DreamFactory's Android client code (not served): the exception its requests throw.
package dfapi;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
