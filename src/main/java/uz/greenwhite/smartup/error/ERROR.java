/*
 * Replaces $1, $2 and so on with the matching args, so "x $1" with "a" gives "x a", then always
 * throws SmartupError.
 */
package uz.greenwhite.smartup.error;

public class ERROR {

    public static void smartup(int code, String message, String... args) {
        smartup(null, code, message, args);
    }

    public static void smartup(Throwable cause, int code, String message, String... args) {
        for (int i = 0; i < args.length; i++) {
            message = message.replace("$" + (i + 1), args[i]);
        }
        throw new SmartupError(message, cause);
    }

}
