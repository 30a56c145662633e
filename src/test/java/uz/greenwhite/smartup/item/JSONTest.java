/*
 * Tests for the JSON helper: parsing objects, arrays and escapes, error messages that carry the
 * failing character index, writing values back as text, typed readers with defaults, and the two
 * accepted date formats. Each failure path goes through the fails helper, which asserts both the
 * SmartupError type and its exact message.
 */
package uz.greenwhite.smartup.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import uz.greenwhite.smartup.error.SmartupError;

public class JSONTest {

    /**
     * Returns the caught error so a test can go on to check its cause, which the numeric readers
     * keep and parseBoolean leaves null.
     */
    private static SmartupError fails(String message, ThrowingRunnable call) {
        SmartupError e = assertThrows(SmartupError.class, call);
        assertEquals(message, e.getMessage());
        return e;
    }

    @Test
    public void parseReadsMapsListsAndEscapes() {
        // Each backslash is doubled inside the Java literal, and the empty slot between the two
        // commas in the list comes back as a null element.
        HashMap<?, ?> map = (HashMap<?, ?>) JSON.parse("{\"m\":{\"k\":\"v\"},\"l\":[\"a\",,\"b\"],\"e\":\"q\\\"\\\\\\/\\n\\t\\'\"}");
        assertEquals("v", ((HashMap<?, ?>) map.get("m")).get("k"));
        assertEquals(Arrays.asList("a", null, "b"), map.get("l"));
        assertEquals("q\"\\/\n\t'", map.get("e"));
        // Reading through the constructor and then Parse also works, and an empty array yields an
        // empty list rather than null.
        assertEquals(new ArrayList<Object>(), new JSON("[]").Parse());
    }

    @Test
    public void parseRejectsBadText() {
        // The number after at: is the zero-based index where parsing stopped. The x sits at 5 in
        // the first text and at 3 in the second; in the third, 4 equals the text length, where the
        // closing bracket was expected.
        fails("JSON parse error at:5\n{\"a\":x}", () -> JSON.parse("{\"a\":x}"));
        fails("JSON parse error at:3\n\"a\"x", () -> JSON.parse("\"a\"x"));
        fails("JSON parse error at:4\n[\"a\"", () -> JSON.parse("[\"a\""));
    }

    @Test
    public void toStringWritesEachTypeBackAsParsableText() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("i", 5);
        map.put("l", 6L);
        map.put("d", JSON.parseDate("01.02.2024 10:20:30"));
        map.put("n", null);
        map.put("s", "q\"b\\c\n'");
        map.put("z", (Serialable) () -> new ArrayList<Object>(Arrays.asList("x", null)));

        HashMap<String, Object> expected = new HashMap<String, Object>();
        expected.put("i", "5");
        expected.put("l", "6");
        expected.put("d", "01.02.2024 10:20:30");
        // toString writes every value as text, so numbers and the date come back as strings and
        // null comes back as an empty string.
        expected.put("n", "");
        expected.put("s", "q\"b\\c\n'");
        expected.put("z", Arrays.asList("x", ""));
        // Comparing after a parse round trip keeps the check independent of map key order.
        assertEquals(expected, JSON.parse(JSON.toString(map)));
        assertEquals("[\"x\",\"\"]", JSON.toString(new ArrayList<Object>(Arrays.asList("x", null))));
    }

    @Test
    public void toStringRejectsUnsupportedType() {
        fails("Invalid json type java.lang.Double", () -> JSON.toString(1.5));
    }

    @Test
    public void typedReadersReadValuesAndDefaults() {
        assertEquals(42, JSON.parseInt("42"));
        assertEquals(7, JSON.parseInt(null, 7));
        assertEquals(42L, JSON.parseLong("42"));
        assertEquals(7L, JSON.parseLong(null, 7L));
        assertEquals(1.5, JSON.parseDouble("1.5"), 0);
        assertEquals(7.0, JSON.parseDouble(null, 7.0), 0);
        assertEquals("s", JSON.parseString("s"));
        assertEquals("d", JSON.parseString(null, "d"));
        // Booleans are read from 1 and 0, and other text such as yes fails.
        assertTrue(JSON.parseBoolean("1"));
        assertFalse(JSON.parseBoolean("0"));
        assertTrue(JSON.parseBoolean(null, true));
    }

    @Test
    public void typedReadersRejectBadValues() {
        assertTrue(fails("JSON.parseInt raw='x'", () -> JSON.parseInt("x")).getCause() instanceof NumberFormatException);
        assertTrue(fails("JSON.parseLong raw='x'", () -> JSON.parseLong("x")).getCause() instanceof NumberFormatException);
        assertTrue(fails("JSON.parseDouble raw='x'", () -> JSON.parseDouble("x")).getCause() instanceof NumberFormatException);
        assertNull(fails("JSON.parseBoolean raw='yes'", () -> JSON.parseBoolean("yes")).getCause());
        fails("Raw is null", () -> JSON.parseInt(null));
        fails("Raw is not string", () -> JSON.parseString(5));
    }

    @Test
    public void datesInBothFormats() {
        // A date given without a time is read as midnight, and serialDate writes both inputs back
        // in the full form with a time.
        assertEquals("05.03.2024 00:00:00", JSON.serialDate(JSON.parseDate("05.03.2024")));
        assertEquals("05.03.2024 10:20:30", JSON.serialDate(JSON.parseDate("05.03.2024 10:20:30")));
        assertNull(JSON.parseDate(""));
        assertTrue(fails("Invalid date 'bad'", () -> JSON.parseDate("bad")).getCause() instanceof ParseException);
    }

}
