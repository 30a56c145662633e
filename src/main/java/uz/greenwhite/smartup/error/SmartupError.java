/*
 * Unchecked exception whose constructors pass the text through String.valueOf, so a null message
 * becomes "null".
 */
package uz.greenwhite.smartup.error;

public class SmartupError extends RuntimeException {

    private static final long serialVersionUID = 3934262736869137458L;

    public SmartupError(String message, Throwable cause) {
        super(String.valueOf(message), cause);
    }

    public SmartupError(String description) {
        super(String.valueOf(description));
    }

}
