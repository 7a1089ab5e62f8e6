package fennelor;

/**
 * The current date as a property value.
 */
public class DateValue extends PropertyValue {

    public DateValue() {
        super(new DefaultDateProvider().currentDate());
    }
}
