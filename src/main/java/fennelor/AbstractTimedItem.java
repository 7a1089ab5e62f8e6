package fennelor;

/**
 * The body offset starts at zero until set; subclasses inherit the storage.
 */
public abstract class AbstractTimedItem implements TimedItem {
    private long bodyOffset;

    public long getBodyOffset() {
        return bodyOffset;
    }

    public void setBodyOffset(long bodyOffset) {
        this.bodyOffset = bodyOffset;
    }
}
