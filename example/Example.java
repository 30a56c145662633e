/*
 * Parses a JSON object of header fields from the first argument and attaches each field as a
 * string parameter to an ImageProtocol frame built from the second file's bytes. It writes the
 * frame to the third path, reads it back, and prints its params, length and sha.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.smartup.item.JSON;
import uz.greenwhite.smartup.util.ImageProtocol;

// A caller of the library: header JSON and an image file in, a frame file out, then read back.
public class Example {

    public static void main(String[] args) throws Exception {
        HashMap<?, ?> header = (HashMap<?, ?>) JSON.parse(args[0]);
        ImageProtocol frame = new ImageProtocol(Files.readAllBytes(Paths.get(args[1])));
        for (Map.Entry<?, ?> e : header.entrySet()) {
            // Each value goes through parseString, so every header value must be a string; a
            // number or nested object stops the run with a SmartupError.
            frame.put((String) e.getKey(), JSON.parseString(e.getValue()));
        }
        try (OutputStream os = new FileOutputStream(args[2])) {
            frame.write(os);
        }
        ImageProtocol back;
        try (InputStream is = new FileInputStream(args[2])) {
            back = ImageProtocol.read(is);
        }
        System.out.println(JSON.toString(back.params));
        System.out.println(back.getLength());
        System.out.println(back.sha());
    }

}
