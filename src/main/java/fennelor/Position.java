/*
 * Package-private mutable pair of ints, a value and an offset; both start at zero and change only
 * through their setters.
 */
package fennelor;

class Position {
    private int value;
    private int offset = 0;

    Position() {
        this.value = 0;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
