/*
 * Checked exception carrying an optional message and cause, passed straight through to the
 * matching Exception constructors.
 */
package fennelor;

public class LicenseException extends Exception {

    public LicenseException() {
    }

    public LicenseException(final String message) {
        super(message);
    }

    public LicenseException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
