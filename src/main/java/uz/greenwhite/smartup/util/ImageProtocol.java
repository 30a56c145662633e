/*
 * Frames an image with a map of string parameters for a byte stream. write emits a 4-byte
 * big-endian length and the JSON-encoded parameters, then a 4-byte length and the raw image bytes,
 * and read consumes the same layout into a new instance. getLength predicts how many bytes write
 * produces, and sha hashes the image alone.
 */
package uz.greenwhite.smartup.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import uz.greenwhite.smartup.error.SystemError;
import uz.greenwhite.smartup.item.JSON;

public class ImageProtocol {

    public byte[] image;
    public HashMap<String, String> params = new HashMap<String, String>();

    public ImageProtocol() {
    }

    public ImageProtocol(byte[] image) {
        this.image = image;
    }

    public String put(String key, String value) {
        return params.put(key, value);
    }

    public int getLength() {
        // Header bytes plus image bytes plus the two 4-byte length prefixes; image must be set.
        return JSON.toString(params).getBytes().length + image.length + 4 + 4;
    }

    public void write(OutputStream os) throws IOException {
        String headerJSON = JSON.toString(params);
        byte[] header = headerJSON.getBytes();
        os.write(intToByteArray(header.length)); // write length
        os.write(header); // write data

        os.write(intToByteArray(image.length)); // write length
        os.write(image); // write data
    }

    /**
     * Loops until exactly length bytes arrive, since one read may return fewer; with length 20000
     * the 8192-byte buffer is filled at least three times. A negative length or an early end of
     * stream throws SystemError.
     */
    private static byte[] readGivenLength(InputStream is, int length) throws IOException {
        if (length < 0)
            throw new SystemError("Invalid structure");
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream result = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int count = is.read(buffer, 0, Math.min(remaining, buffer.length));
            if (count < 0)
                throw new SystemError("Invalid structure");
            result.write(buffer, 0, count);
            remaining -= count;
        }
        return result.toByteArray();
    }

    private static int readInt(InputStream is) throws IOException {
        byte[] result = readGivenLength(is, 4);
        return byteArrayToInt(result);
    }

    public static ImageProtocol read(InputStream is) throws IOException {
        int length = readInt(is);
        byte[] data = readGivenLength(is, length);
        ImageProtocol img = new ImageProtocol();

        img.params = (HashMap<String, String>) JSON.parse(new String(data));

        length = readInt(is);
        img.image = readGivenLength(is, length);

        return img;
    }

    final static public byte[] intToByteArray(int value) {
        // Big-endian order: 256 becomes the bytes 0, 0, 1, 0.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    final static public int byteArrayToInt(byte[] b) {
        // The first byte is not masked, so its sign carries into the result; a length with the
        // high bit set comes out negative and readGivenLength rejects it.
        return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    final static public String shaHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits and dropping the first leaves two with a
            // leading zero: byte 0x0A gives 10a, then 0a.
            sb.append(Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Hashes only the image bytes, not params, into 64 lowercase hex characters.
     */
    public String sha() throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(image);
        return shaHex(md.digest());
    }

}
