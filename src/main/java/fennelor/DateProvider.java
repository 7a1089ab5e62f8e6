package fennelor;

/**
 * Gives the current date as text.
 */
public interface DateProvider {
    String currentDate();
}
