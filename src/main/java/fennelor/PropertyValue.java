package fennelor;

/**
 * One value of a PropertyMap; its text is what a name token resolves to.
 */
public class PropertyValue {

    private final Object value;

    public PropertyValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
