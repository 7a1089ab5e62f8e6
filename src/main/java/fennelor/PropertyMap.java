package fennelor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Name grammar: a text with tokens [Key], where Key is one of KEYS. resolveName puts each token's
 * value in its place.
 */
public class PropertyMap extends LinkedHashMap<String, PropertyValue> {

    private static final long serialVersionUID = 1L;

    /**
     * The keys a grammar may name.
     */
    public static final List<String> KEYS = Arrays.asList("Name", "Date", "Dithering", "SampleRate", "Bit");

    /**
     * Characters a file name cannot hold; values get '_' in their place.
     */
    private static final String INVALID_CHARS = "[/\\\\:*?\"<>|]";

    /**
     * Replaces every [Key] by its value's text; a key without a value stays as its key text.
     */
    public String resolveName(String grammar) {
        StringBuilder name = new StringBuilder();
        int pos = 0;
        while (pos < grammar.length()) {
            int open = grammar.indexOf('[', pos);
            int close = open < 0 ? -1 : grammar.indexOf(']', open);
            if (open < 0 || close < 0) {
                break;
            }
            String key = grammar.substring(open + 1, close);
            name.append(grammar, pos, open);
            PropertyValue value = get(key);
            name.append(value == null ? key : value.toString().replaceAll(INVALID_CHARS, "_"));
            pos = close + 1;
        }
        name.append(grammar.substring(pos));
        return name.toString();
    }

    /**
     * True when the grammar holds the token [key].
     */
    public boolean contains(String grammar, String key) {
        return grammar.contains("[" + key + "]");
    }

    /**
     * Number of tokens, or -1 when a bracket is unmatched or nested or a token names an unknown
     * key.
     */
    public int count(String grammar) {
        int count = 0;
        int open = -1;
        for (int i = 0; i < grammar.length(); i++) {
            char c = grammar.charAt(i);
            if (c == '[') {
                if (open >= 0) {
                    return -1;
                }
                open = i;
            } else if (c == ']') {
                if (open < 0 || !KEYS.contains(grammar.substring(open + 1, i))) {
                    return -1;
                }
                open = -1;
                count++;
            }
        }
        return open < 0 ? count : -1;
    }
}
