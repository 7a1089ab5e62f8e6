package fennelor;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Name grammar: a text with tokens [Key], where Key is one of KEYS. resolveName puts each token's
 * value in its place; a bracket that is not part of a token is plain text.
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
     * A token: a known key in brackets. Any other bracket is plain text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[(" + String.join("|", KEYS) + ")\\]");

    /**
     * Replaces every token by its value's text; a key without a value stays as its key text.
     */
    public String resolveName(String grammar) {
        StringBuilder name = new StringBuilder();
        Matcher token = TOKEN.matcher(grammar);
        while (token.find()) {
            PropertyValue value = get(token.group(1));
            String text = value == null ? token.group(1) : value.toString().replaceAll(INVALID_CHARS, "_");
            token.appendReplacement(name, Matcher.quoteReplacement(text));
        }
        token.appendTail(name);
        return name.toString();
    }

    /**
     * True when the grammar holds the token [key].
     */
    public boolean contains(String grammar, String key) {
        return grammar.contains("[" + key + "]");
    }

    /**
     * Number of tokens that name a known key.
     */
    public int count(String grammar) {
        return (int) TOKEN.matcher(grammar).results().count();
    }
}
