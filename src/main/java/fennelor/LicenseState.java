package fennelor;

/**
 * FREE until a stored or new activation is checked for this machine.
 */
public enum LicenseState {
	FREE, ACTIVE
}
