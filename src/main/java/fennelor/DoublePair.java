package fennelor;

import java.util.Arrays;

public class DoublePair {

    private final double[] first;
    private final double[] second;

    public DoublePair(double[] left, double[] right, int length) {
        // Copies the first length values of each, padding with zeros past an array's end. Through
        // the swapped constructor right becomes first.
        this(Arrays.copyOfRange(left, 0, length), Arrays.copyOfRange(right, 0, length));
    }

    // Note the order: the first argument becomes the second array.
    public DoublePair(double[] left, double[] right) {
        this.first = right;
        this.second = left;
    }

    public double[] getFirst() {
        return first;
    }

    public double[] getSecond() {
        return second;
    }

    public double getFirstAt(int idx) {
        return first[idx];
    }

    public double getSecondAt(int idx) {
        return second[idx];
    }

    public int length() {
        return first.length;
    }
}
