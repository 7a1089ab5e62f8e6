/*
 * Mutable pair of ints, both zero at first (the second by its initializer, the first in the
 * constructor), with plain getters and setters.
 */
package fennelor;

class IntPair {

    private int first;

    private int second = 0;

    IntPair() {
        first = 0;
    }


    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }


}
