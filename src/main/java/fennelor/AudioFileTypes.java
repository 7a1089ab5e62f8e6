package fennelor;

/**
 * File name helpers.
 */
public final class AudioFileTypes {

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
