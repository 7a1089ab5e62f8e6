package fennelor;

/**
 * Numbered program preferences. None is stored, so every key gives its default of 0 (key 2: extra
 * blocks for the free version).
 */
public final class Prefs {

    private static final Prefs instance = new Prefs();

    private Prefs() {
    }

    public static Prefs getInstance() {
        return instance;
    }

    public int getInt(int key) {
        return 0;
    }
}
