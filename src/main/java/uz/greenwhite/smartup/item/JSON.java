/*
 * Converts between JSON text and plain Java values. A recursive-descent parser turns text into
 * HashMap, ArrayList and String values, the static parseX helpers read those loose values as ints,
 * longs, doubles, booleans and dates, and toString writes values back as text. The parser knows
 * only objects, arrays and strings with no whitespace, so numbers and dates travel as quoted
 * strings, which is what toString emits for Integer, Long and Date. An instance holds a read
 * cursor and serves one parse; the static parse creates a fresh one per call.
 */
package uz.greenwhite.smartup.item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import uz.greenwhite.smartup.error.ERROR;
import uz.greenwhite.smartup.error.SmartupError;
import uz.greenwhite.smartup.util.Util;

public class JSON {

    /**
     * Position of the next unread character; every parse method advances it, and Parse compares it
     * with the length to detect trailing text.
     */
    int index = 0;
    char json[];
    /**
     * Kept only to quote the whole input in the parse error message.
     */
    String jsonRaw;

    public JSON(String json) {
        this.json = json.toCharArray();
        this.jsonRaw = json;
    }

    /**
     * Parses one value that must cover the whole input; any failure inside, including running past
     * the end, is rethrown as SmartupError with the cursor position. For example "a"x stops at
     * index 3 against length 4 and fails, while empty input yields null.
     */
    public Object Parse() {
        try {
            Object value = parseValue();
            if (index != json.length) {
                throw new Exception();
            }
            return value;
        } catch (Exception ex) {
            throw new SmartupError("JSON parse error at:" + index + "\n" + jsonRaw);
        }
    }

    /**
     * Dispatches on the first character only, so whitespace, numbers, true, false and null throw
     * and end in Parse's error; at the end of input it returns null instead.
     */
    private Object parseValue() {
        if (index == json.length)
            return null;

        char c = json[index];
        switch (c) {
        case '{':
            return parseHash();
        case '[':
            return parseArray();
        case '"':
            return parseString();
        default:
            throw new RuntimeException();
        }
    }

    /**
     * Takes the character at the cursor as the opening quote, then copies characters up to the
     * closing quote, decoding the escapes below; any other escape, such as a unicode one, throws.
     * The cursor ends just past the closing quote.
     */
    private String parseString() {
        StringBuilder s = new StringBuilder();
        index++;
        while (true) {
            if (index >= json.length) {
                throw new RuntimeException();
            }
            char c = json[index++];
            if (c == '"') {
                break;
            } else if (c == '\\') { // escaped
                if (index == json.length) {
                    throw new RuntimeException();
                }
                c = json[index++];
                if (c == '\\') {
                    s.append('\\');
                } else if (c == '/') {
                    s.append('/');
                } else if (c == '\'') {
                    s.append('\'');
                } else if (c == '"') {
                    s.append('"');
                } else if (c == 'n') {
                    s.append('\n');
                } else if (c == 'r') {
                    s.append('\r');
                } else if (c == 't') {
                    s.append('\t');
                } else {
                    throw new RuntimeException();
                }
            } else {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * Each pass skips at most one comma and reads one element; a comma or closing bracket where an
     * element should be becomes a null entry. Tracing ["a",,"b"]: a is read, the next pass skips a
     * comma and meets another, adding null, then b is read, giving [a, null, b]; [] gives an empty
     * list.
     */
    private ArrayList<Object> parseArray() {
        ArrayList<Object> array = new ArrayList<Object>();
        index++;
        while (true) {
            if (index >= json.length) {
                throw new RuntimeException();
            }
            char c = json[index];
            if (c == ']') {
                ++index;
                break;
            }
            if (c == ',') {
                ++index;
            }
            if (index >= json.length) {
                throw new RuntimeException();
            }
            c = json[index];
            if (c == ',' || c == ']') {
                array.add(null);
            } else {
                Object value = parseValue();
                array.add(value);
            }
        }
        return array;
    }

    /**
     * Each pass skips an optional comma, reads a quoted key, steps over one separator character
     * and reads the value. For {"a":"b"} the key ends at index 4, the colon moves the cursor to 5
     * and the value is read from there. A repeated key keeps its last value.
     */
    private HashMap<String, Object> parseHash() {
        HashMap<String, Object> hash = new HashMap<String, Object>();
        index++;
        while (true) {
            if (index >= json.length) {
                throw new RuntimeException();
            }
            char c = json[index];
            if (c == '}') {
                ++index;
                break;
            }
            if (c == ',') {
                ++index;
            }
            String key = parseString();
            // Steps over exactly one character, so the separator must follow the key directly with
            // no spaces.
            index++;
            Object value = parseValue();
            hash.put(key, value);
        }
        return hash;
    }

    static public Object parse(String json) {
        return new JSON(json).Parse();
    }

    /**
     * Only null falls back to the default; a present but non-string or malformed value still goes
     * to the strict overload and is reported, and the other defaulted helpers below follow the
     * same rule.
     */
    static public int parseInt(Object raw, int defaultValue) {
        if (raw == null) {
            return defaultValue;
        }
        return parseInt(raw);
    }

    /**
     * Accepts only a String holding a decimal integer, matching the quoted numbers toString
     * writes; null, other types and unparsable text are reported through ERROR.smartup, and 0 is
     * returned if that call comes back.
     */
    static public int parseInt(Object raw) {
        if (raw == null) {
            ERROR.smartup(0, "Raw is null");
        }
        int r = 0;
        if (raw instanceof String) {
            try {
                r = Integer.parseInt((String) raw);
            } catch (Exception ex) {
                ERROR.smartup(ex, 0, "JSON.parseInt raw='$1'", String.valueOf(raw));
            }
        } else {
            ERROR.smartup(0, "Raw is not string");
        }
        return r;
    }

    static public long parseLong(Object raw, long defaultValue) {
        if (raw == null) {
            return defaultValue;
        }
        return parseLong(raw);
    }

    static public long parseLong(Object raw) {
        if (raw == null) {
            ERROR.smartup(0, "Raw is null");
        }
        long r = 0;
        if (raw instanceof String) {
            try {
                r = Long.parseLong((String) raw);
            } catch (Exception ex) {
                ERROR.smartup(ex, 0, "JSON.parseLong raw='$1'", String.valueOf(raw));
            }
        } else {
            ERROR.smartup(0, "Raw is not string");
        }
        return r;
    }

    static public String parseString(Object raw, String defaultValue) {
        if (raw == null) {
            return defaultValue;
        }
        return parseString(raw);
    }

    static public String parseString(Object raw) {
        if (raw == null) {
            ERROR.smartup(0, "Raw is null");
        }
        if (!(raw instanceof String)) {
            ERROR.smartup(0, "Raw is not string");
        }
        return (String) raw;
    }

    static public double parseDouble(Object raw, double defaultValue) {
        if (raw == null) {
            return defaultValue;
        }
        return parseDouble(raw);
    }

    static public double parseDouble(Object raw) {
        if (raw == null) {
            ERROR.smartup(0, "Raw is null");
        }
        double r = 0;
        if (raw instanceof String) {
            try {
                r = Double.parseDouble((String) raw);
            } catch (Exception ex) {
                ERROR.smartup(ex, 0, "JSON.parseDouble raw='$1'", String.valueOf(raw));
            }
        } else {
            ERROR.smartup(0, "Raw is not string");
        }
        return r;
    }

    static public boolean parseBoolean(Object raw, boolean defaultValue) {
        if (raw == null)
            return defaultValue;
        return parseBoolean(raw);
    }

    /**
     * Only the strings "1" and "0" map to true and false; anything else, including "true", is
     * reported, with false returned if the report call comes back.
     */
    static public boolean parseBoolean(Object raw) {
        if (raw == null)
            ERROR.smartup(0, "Raw is null");
        if (raw instanceof String) {
            if ("1".equals(raw))
                return true;
            if ("0".equals(raw))
                return false;

            ERROR.smartup(0, "JSON.parseBoolean raw='$1'", String.valueOf(raw));

        } else
            ERROR.smartup(0, "Raw is not string");
        return false;
    }

    /**
     * Used both to serialize every Date and to parse any non-empty value that is not exactly ten
     * characters long.
     */
    final static private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    final static private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    static public String serialDate(Date d) {
        return dateTimeFormat.format(d);
    }

    /**
     * Chooses the pattern by length: exactly 10 characters, as dd.MM.yyyy needs, uses the
     * date-only pattern, any other non-empty string the date-time pattern, and an empty string
     * returns null.
     */
    static public Date parseDate(Object s) {
        try {
            String p = (String) s;
            if (p.length() == 10) {
                return dateFormat.parse(p);
            } else if (p.length() > 0) {
                return dateTimeFormat.parse(p);
            }
        } catch (ParseException e) {
            // 2131230965: resource id of the invalid date message
            ERROR.smartup(e, 0, Util.message(2131230965) + " '" + s + "'");
        }
        return null;
    }

    /**
     * Serializes recursively: null becomes an empty quoted string, so it reads back as "" rather
     * than null; map entries come out in HashMap iteration order; Serialable values are replaced
     * by serial() and serialized again. Any other type, such as Double or Boolean, throws
     * SmartupError.
     */
    static public String toString(Object jsonObj) {
        if (jsonObj == null) {
            return "\"\"";
        }
        StringBuilder json = null;
        boolean isFirstEntry;
        if (jsonObj instanceof HashMap<?, ?>) {
            json = new StringBuilder("{");
            @SuppressWarnings("unchecked")
            HashMap<String, Object> hash = (HashMap<String, Object>) jsonObj;
            isFirstEntry = true;
            for (String key : hash.keySet()) {
                if (isFirstEntry) {
                    isFirstEntry = false;
                } else {
                    json.append(",");
                }
                json.append(toString(key)).append(":").append(toString(hash.get(key)));
            }
            json.append("}");
            return json.toString();

        } else if (jsonObj instanceof ArrayList<?>) {
            json = new StringBuilder("[");
            @SuppressWarnings("unchecked")
            ArrayList<Object> array = (ArrayList<Object>) jsonObj;
            for (int i = 0; i < array.size(); i++) {
                json.append(toString(array.get(i)));
                if (i + 1 != array.size()) {
                    json.append(",");
                }
            }
            json.append("]");
            return json.toString();

        } else if (jsonObj instanceof String) {
            String st = (String) jsonObj;
            // Backslashes are doubled first so those added by the later replacements are not
            // doubled again; each escape produced here is one parseString decodes.
            return new StringBuilder("\"").append(st.replace("\\", "\\\\").replace("'", "\\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append("\"").toString();

        } else if (jsonObj instanceof Integer) {
            return new StringBuilder("\"").append(jsonObj.toString()).append("\"").toString();
        } else if (jsonObj instanceof Long) {
            return new StringBuilder("\"").append(jsonObj.toString()).append("\"").toString();
        } else if (jsonObj instanceof Date) {
            return new StringBuilder("\"").append(serialDate((Date) jsonObj)).append("\"").toString();
        } else if (jsonObj instanceof Serialable) {
            Serialable s = (Serialable) jsonObj;
            return toString(s.serial());
        }
        throw new SmartupError("Invalid json type " + jsonObj.getClass().getName());
    }

}
