/*
 * Callback contract whose one visit method receives a LicenseManager.
 */
package fennelor;

public interface Visitor {
    void visit(LicenseManager licenseManager);
}
