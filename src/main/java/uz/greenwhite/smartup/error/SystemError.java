/*
 * Unchecked exception whose constructors pass the text through String.valueOf, so a null message
 * becomes "null".
 */
package uz.greenwhite.smartup.error;

public class SystemError extends RuntimeException {

    private static final long serialVersionUID = -9061106965942501587L;

    public SystemError(String message, Throwable cause) {
        super(String.valueOf(message), cause);
    }

    public SystemError(String description) {
        super(String.valueOf(description));
    }

}
