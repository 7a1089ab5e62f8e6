package fennelor;

import java.util.Arrays;

public class DoublePair {

    private final double[] first;
    private final double[] second;

    public DoublePair(double[] arr1, double[] arr2, int length) {
        // Copies the first length values of each, padding with zeros past an array's end. Through
        // the swapped constructor arr2 becomes first.
        this(Arrays.copyOfRange(arr1, 0, length), Arrays.copyOfRange(arr2, 0, length));
    }

    // Note the order: the first argument becomes the second array.
    public DoublePair(double[] arr2, double[] arr1) {
        this.first = arr1;
        this.second = arr2;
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
