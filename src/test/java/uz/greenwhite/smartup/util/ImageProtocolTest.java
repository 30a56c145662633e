/*
 * Checks that an ImageProtocol frame written to a byte stream reads back with the same params and
 * image bytes, and that damaged input fails in one defined way.
 */
package uz.greenwhite.smartup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import uz.greenwhite.smartup.error.SystemError;

public class ImageProtocolTest {

    private static byte[] frame() throws Exception {
        ImageProtocol img = new ImageProtocol("hello".getBytes("UTF-8"));
        img.put("name", "cat.png");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        img.write(os);
        // getLength must equal the number of bytes write actually produced, here for one image and
        // one parameter.
        assertEquals(os.size(), img.getLength());
        return os.toByteArray();
    }

    @Test
    public void writeThenReadGivesParamsImageAndSha() throws Exception {
        ImageProtocol back = ImageProtocol.read(new ByteArrayInputStream(frame()));
        assertEquals("cat.png", back.params.get("name"));
        assertEquals(1, back.params.size());
        assertArrayEquals("hello".getBytes("UTF-8"), back.image);
        // Pins the exact text that sha() returns for this frame.
        assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", back.sha());
    }

    @Test
    public void brokenFrameGivesSystemError() throws Exception {
        byte[] bytes = frame();
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 1);
        byte[] negative = { -1, -1, -1, -1 };
        // A frame cut one byte short and four bytes all set to -1 must both raise SystemError with
        // the Invalid structure message, rather than any other exception type.
        for (byte[] b : Arrays.asList(truncated, negative)) {
            SystemError e = assertThrows(SystemError.class, () -> ImageProtocol.read(new ByteArrayInputStream(b)));
            assertEquals("Invalid structure", e.getMessage());
        }
    }

}
