package fennelor;

import org.jflac.frame.Header;

/**
 * Base for blocks that record their owning container and a size. Both fields are protected, so
 * subclasses can change them.
 */
public abstract class SizedBlock {

    protected Header owner;
    protected int size;

    protected SizedBlock( Header owner, int size) {
        this.owner = owner;
        this.size = size;
    }

    /**
     * The block size.
     *
     * @return The size of the block.
     */
    public int getSize() {
        return this.size;
    }
}
