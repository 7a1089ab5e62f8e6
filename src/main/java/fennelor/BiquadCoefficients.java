/*
 * Computes normalized second-order (biquad) high-pass filter coefficients for a fixed 5000 Hz
 * cutoff and Q of 0.707 at a given sample rate; the constructor fills stages 1 and 2 only.
 */
package fennelor;

public class BiquadCoefficients {

    double[][] coefficients = new double[4][8];
    double[][] stageOne = new double[4][4];
    double[][] stageTwo = new double[4][4];
    double[][] stageThree = new double[4][4];
    double[][] stageFour = new double[4][4];
    
    public BiquadCoefficients(int sampleRate) {
        computeCoefficients(1, sampleRate);
        computeCoefficients(2, sampleRate);
    }
    
    /**
     * Valid stages are 0 to 3; any other value throws ArrayIndexOutOfBoundsException when the row
     * is written.
     */
    public final void computeCoefficients(int stage, int sampleRate) {        
        double cutoff = 5000.0;
        // Multiplied by the cutoff this gives the normalized angular frequency, e.g. 2π·5000/44100
        // ≈ 0.712 rad at 44100 Hz.
        double sampleRad = (2 * Math.PI) / sampleRate;
        double Q = 0.707;
        double alpha = Math.sin(sampleRad * cutoff) / (2.0 * Q);
        double b0 = (1.0 + Math.cos(sampleRad * cutoff)) / 2.0;
        double b1 = -(1.0 + Math.cos(sampleRad * cutoff));
        double b2 = (1.0 + Math.cos(sampleRad * cutoff)) / 2.0;
        double a0 = 1 + alpha;
        double a1 = -2.0 * Math.cos(sampleRad * cutoff);
        double a2 = 1.0 - alpha;
        
        // Dividing by a0 makes the leading feedback term 1; columns 1 to 3 hold feedforward terms,
        // 4 and 5 feedback terms, and column 0 stays unused.
        coefficients[stage][1] = b0 / a0;
        coefficients[stage][2] = b1 / a0;
        coefficients[stage][3] = b2 / a0;
        coefficients[stage][4] = a1 / a0;
        coefficients[stage][5] = a2 / a0;
    }
}
