package fennelor;

/**
 * A stage that reads from its parent StreamSource and is closed when done.
 */
public interface Source {
    void close();

    StreamSource getParent();
}
