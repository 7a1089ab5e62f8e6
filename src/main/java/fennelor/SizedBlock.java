package fennelor;

/**
 * Base for blocks that record their owning container and a size. Both fields are protected, so
 * subclasses can change them.
 */
public abstract class SizedBlock {

    protected BlockContainer owner;
    protected int size;

    protected SizedBlock( BlockContainer owner, int size) {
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
