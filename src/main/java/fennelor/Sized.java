package fennelor;

/**
 * Something that reports a size, such as an encoded data size or a block
 * size.
 *
 */
public interface Sized {

    /**
     * The unit depends on the implementation, for example an encoded data size or a block size.
     */
    int size();
}
