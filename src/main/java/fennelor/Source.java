package fennelor;

/**
 * A source that can be stepped forward and read through a StreamSource.
 */
public interface Source {
    void advance();

    StreamSource openReader();
}
