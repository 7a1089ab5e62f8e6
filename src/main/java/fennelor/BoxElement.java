package fennelor;

/**
 * An element of a chunk tree: its type name, its size, where its payload begins and where it starts.
 */
public interface BoxElement extends Sized2 {
    String getTypeName();

    @Override
    long getSize();

    long getTotalBytes();

    long getStart();
}
