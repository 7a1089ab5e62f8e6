package fennelor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for abstracting away operating system differences.
 *
 *
 */
public class OperatingSystem {

    /**
     * Operating system categories recognized by this system.
     */
    public enum Platform {

        WIN("win"),
        MAC("mac"),
        UNIX("nix", "nux", "aix"),
        SUNOS("sunos"),
        NONE("None");

        /**
         * Substrings of the OS name reported by the JVM that identify this
         * platform.
         */
        private final String[] aliases;

        Platform(String... aliases) {
            this.aliases = aliases;
        }

        public List<String> getAliases() {
            return Arrays.asList(aliases);
        }

        /**
         * Attempts to find the appropriate OS variant.
         *
         * @param OS The name of the operating system / version without any extra cruft.
         * @return A member of the Platform enumeration.
         */
        public static Platform detect(String OS) {
            // The first match in declaration order wins, using substring tests. "windows 10" hits
            // "win" and "linux" hits "nux".
            for (Platform variant : Platform.values()) {
                for (String alias : variant.getAliases()) {
                    if (OS.contains(alias)) {
                        return variant;
                    }
                }
            }
            // NONE's alias "None" has upper case, so it never matches the lower-cased OS_NAME and
            // is reached only as the fallback.
            return NONE;
        }
    }

    /**
     * Lower-cased once at class load, so every alias must be lower case to match.
     */
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    /**
     * Returns the name of the running operating system; Windows 10 is
     * reported as "windows 8.1".
     *
     * @return The lower-case operating system name.
     */
    public static String getOsName() {
        // Only an exact "windows 10" is rewritten. Every other name, including other Windows
        // versions, is returned as is.
        if (isWindows() && "windows 10".equals(OS_NAME)) {
            return "windows 8.1";
        } else {
            return OS_NAME;
        }
    }

    public static Platform getPlatform() {
        return Platform.detect(OS_NAME);
    }

    /**
     * @return true if the platform is recognized as Windows.
     */
    public static boolean isWindows() {
        return Platform.detect(OS_NAME) == Platform.WIN;
    }

    /**
     * @return true if the platform is OS X.
     */
    public static boolean isMac() {
        return Platform.detect(OS_NAME) == Platform.MAC;
    }

    public static String getAppDirectory(String vendor, String appName) {
        if (isWindows()) {
            return System.getenv("APPDATA") + File.separator + vendor + File.separator + appName;
        } else if (isMac()) {
            return System.getProperty("user.home") + File.separator
                    + "Library" + File.separator
                    + "Application Support" + File.separator
                    + vendor + File.separator + appName;
        } else {
            // On platforms other than Windows and Mac, vendor is ignored and a bare relative name
            // is returned. It resolves against the working directory.
            return appName;
        }
    }
}
