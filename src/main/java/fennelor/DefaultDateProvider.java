package fennelor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sensible implementation for providing the current date that
 * uses the java Date class from the java.util package.
 * 
 */
public class DefaultDateProvider implements DateProvider {
    
    private final DateFormat dateFormat;
    
    public DefaultDateProvider() {
        // The pattern gives zero-padded year-month-day in the JVM default time zone.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }
    
    @Override
    public String currentDate() {
        return dateFormat.format(new Date());
    }
}
