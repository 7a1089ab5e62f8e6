/*
 * Returns the FormatTag extensions on a source's class, or null when the class is untagged.
 */
package fennelor;

public class FormatExtensions {
    public static String[] getFileExtensions(AudioSource3 source) {
        FormatTag tag = source.getClass().getAnnotation(FormatTag.class);
        if(tag != null) return tag.value();
        return null;
    }
}
