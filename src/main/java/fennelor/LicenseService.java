package fennelor;

/**
 * Sends an activation request; the toggleable is told the outcome (true when activated).
 */
public interface LicenseService {

    boolean activate(LicenseRequest request, Toggleable toggleable);
}
