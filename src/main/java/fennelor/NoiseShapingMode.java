/*
 * Three noise-shaping choices, each shown through toString as its display label.
 */
package fennelor;

public enum NoiseShapingMode {

    INTERNAL("Internal"),
    FLAT("Flat"),
    SHAPED("Noise Shaping");

    private final String label;

    NoiseShapingMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
