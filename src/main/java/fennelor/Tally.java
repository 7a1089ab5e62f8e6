/*
 * Mutable count and total, both zero at first, with plain getters and setters that accept any
 * value.
 */
package fennelor;

class Tally {
    private int count = 0;
    private int total = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
