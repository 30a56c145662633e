/*
 * Fetches message text by numeric id from the messages resource bundle.
 */
package uz.greenwhite.smartup.util;

import java.util.ResourceBundle;

public class Util {

    public static String message(int id) {
        return ResourceBundle.getBundle("uz.greenwhite.smartup.messages").getString(String.valueOf(id));
    }

}
