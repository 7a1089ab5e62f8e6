package fennelor;

/**
 * Timestamp starts at zero until set; subclasses inherit the storage.
 */
public abstract class AbstractTimedItem implements TimedItem {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }
}
