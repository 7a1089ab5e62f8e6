/*
 * Converts blocks of stereo double samples into one-bit sigma-delta streams packed into bytes.
 * getFrameLength must be called first, because it sets the frame length that encode reads. encode
 * then upsamples each channel through two or three polyphase filter passes chosen by the rate. It
 * runs a fifth-order modulator whose integrator states carry over between calls, and packs the
 * bits either interleaved per channel or into two channel halves of one buffer.
 */
package fennelor;

import com.ixtavik.src.gui.main.DsdRate;
import java.util.Random;

public class DsdModulator {

    private final DsdRate mode;
    private final int format;
    private int frameLength;

    private final int blockSize = 512;

    private double[]  inLeft  = new double[blockSize * 8];
    private double[]  inRight = new double[blockSize * 8];
    /**
     * Each stage buffer holds blockSize * 64 samples; stage3 only holds the middle step of the
     * three-pass rates.
     */
    private final double[] stage1Left  = new double[blockSize * 8 * 8];
    private final double[] stage1Right = new double[blockSize * 8 * 8];
    private final double[] stage2Left  = new double[blockSize * 8 * 8];
    private final double[] stage2Right = new double[blockSize * 8 * 8];
    private final double[] stage3Left  = new double[blockSize * 8 * 8];
    private final double[] stage3Right = new double[blockSize * 8 * 8];

    private final byte[]   bitsLeft  = new byte[blockSize * 8 * 8];
    private final byte[]   bitsRight = new byte[blockSize * 8 * 8];

    /**
     * Interleaved output for format 1, with one left and one right byte per eight bits.
     */
    private final byte []  shortOutBuffer = new byte[blockSize * 2];
    /**
     * Packed output for other formats, with left bytes from index 0 and right bytes from index
     * blockSize * 8.
     */
    private final byte []  packedBuffer = new byte[blockSize * 8 * 2];

    /**
     * Weights of the five integrator states, summed to form the quantizer input; the first state
     * weighs most.
     */
    private final double[] filterCoeffs = new double[] {
            0.7918824022, 0.3045453872, 0.0699296548, 0.0094957213, 0.0006068024};

    /**
     * Local feedback gains that subtract state2 from state1 and state4 from state3, forming two
     * resonating pairs in the loop filter.
     */
    private final double[] feedbackCoeffs = new double[] {
            0.000496, 0.001789};

    /**
     * Integrator states persist across encode calls, so the modulator continues across block
     * boundaries without restarting.
     */
    private double leftState0 = 0;
    private double leftState1 = 0;
    private double leftState2 = 0;
    private double leftState3 = 0;
    private double leftState4 = 0;

    private double rightState0 = 0;
    private double rightState1 = 0;
    private double rightState2 = 0;
    private double rightState3 = 0;
    private double rightState4 = 0;

    /**
     * Input gain of 10^-0.3, about 0.501 or -6 dB, applied to each upsampled sample before it
     * enters the loop.
     */
    private final double gain = Math.pow(10, -0.3);
    private final Random random = new Random();

    private final PolyphaseFilterBank firstStage = new PolyphaseFilterBank(0);
    private final PolyphaseFilterBank secondStage = new PolyphaseFilterBank(1);

    public DsdModulator(DsdRate rate, int format) {
        this.mode = rate;
        this.format = format;
    }

    public int getFrameLength() {
        // Example: if getSampleRate returns 2822400, then 2822400 / 44100 / 8 = 8, so frameLength
        // = 4096 / 8 = 512.
        frameLength = blockSize * 8 / (mode.getSampleRate() / 44100 / 8);
        if (format == 4096)
            frameLength *= 8;
        return frameLength;
    }

    /**
     * Returns one of two shared buffers that the next call overwrites, so the caller must use the
     * bytes before encoding again.
     */
    public byte[] encode(DoublePair dbl) {
        byte leftInput = 0;
        byte rightInput = 0;

        // The second element of the pair feeds the left channel and the first feeds the right.
        inLeft = dbl.getSecond();
        inRight = dbl.getFirst();

        // frameLength comes from getFrameLength; if that was never called it is 0 and no samples
        // are encoded.
        int inputSize = frameLength;
        int decoderSize = inputSize;
        int stage1Size;

        // DSD_64 upsamples 2x and then 4x, 8x overall, so 512 input samples become 4096 modulator
        // samples.
        if (mode == DsdRate.DSD_64) {
            firstStage.analyze(0, inputSize, inLeft, inRight, stage1Left, stage1Right);
            stage1Size = inputSize * 2;

            secondStage.analyze(0, stage1Size, stage1Left, stage1Right, stage2Left, stage2Right);
            decoderSize = stage1Size * 4;
        }

        // DSD_128 runs the second bank twice, with stage indices 0 and 1 at 4x each, 16x overall.
        if (mode == DsdRate.DSD_128) {
            secondStage.analyze(0, inputSize, inLeft, inRight, stage1Left, stage1Right);
            stage1Size = inputSize * 4;

            secondStage.analyze(1, stage1Size, stage1Left, stage1Right, stage2Left, stage2Right);
            decoderSize = stage1Size * 4;
        }

        // DSD_256 chains 2x, 4x and 4x for 32x overall, with the stage3 buffers holding the middle
        // result.
        if (mode == DsdRate.DSD_256) {
            firstStage.analyze(0, inputSize, inLeft, inRight, stage1Left, stage1Right);
            stage1Size = inputSize * 2;

            secondStage.analyze(0, stage1Size, stage1Left, stage1Right, stage3Left, stage3Right);
            stage1Size = stage1Size * 4;

            secondStage.analyze(1, stage1Size, stage3Left, stage3Right, stage2Left, stage2Right);
            decoderSize = stage1Size * 4;
        }

        // DSD_512 runs three 4x passes of the second bank, 64x overall.
        if (mode == DsdRate.DSD_512) {
            secondStage.analyze(0, inputSize, inLeft, inRight, stage1Left, stage1Right);
            stage1Size = inputSize * 4;

            secondStage.analyze(1, stage1Size, stage1Left, stage1Right, stage3Left, stage3Right);
            stage1Size = stage1Size * 4;

            secondStage.analyze(2, stage1Size, stage3Left, stage3Right, stage2Left, stage2Right);
            decoderSize = stage1Size * 4;
        }

        // Fifth-order sigma-delta modulation, one bit per sample and channel
        for (int n = 0; n < decoderSize; n++) {
            double leftFilter = (filterCoeffs[0] * leftState0)
                    + (filterCoeffs[1] * leftState1)
                    + (filterCoeffs[2] * leftState2)
                    + (filterCoeffs[3] * leftState3)
                    + (filterCoeffs[4] * leftState4);
            double rightFilter = (filterCoeffs[0] * rightState0)
                    + (filterCoeffs[1] * rightState1)
                    + (filterCoeffs[2] * rightState2)
                    + (filterCoeffs[3] * rightState3)
                    + (filterCoeffs[4] * rightState4);

            double leftQuantizer;
            double rightQuantizer;

            // The sign of the filter sum picks the output bit, with zero counted as positive and
            // emitting 1; the matching ±1 value is fed back.
            if (leftFilter >= 0) {
                leftQuantizer = 1.0;
                bitsLeft[n] = 1;
            } else {
                leftQuantizer = -1.0;
                bitsLeft[n] = 0;
            }
            if (rightFilter >= 0) {
                rightQuantizer = 1.0;
                bitsRight[n] = 1;
            } else {
                rightQuantizer = -1.0;
                bitsRight[n] = 0;
            }

            // Updates run from state4 down, so each state adds its lower neighbour's previous
            // value, while state3 and state1 subtract the freshly updated state4 and state2; only
            // state0 takes the new input minus the quantizer value.
            leftState4 += leftState3;
            leftState3 = leftState3 + leftState2 - (feedbackCoeffs[1] * leftState4);
            leftState2 += leftState1;
            leftState1 = leftState1 + leftState0 - (feedbackCoeffs[0] * leftState2);
            leftState0 += (gain * stage2Left[n]) - leftQuantizer;

            rightState4 += rightState3;
            rightState3 = rightState3 + rightState2 - (feedbackCoeffs[1] * rightState4);
            rightState2 += rightState1;
            rightState1 = rightState1 + rightState0 - (feedbackCoeffs[0] * rightState2);
            rightState0 += (gain * stage2Right[n]) - rightQuantizer;

            // Clamping bounds every state so a large input cannot drive the integrators without
            // limit; the limits widen up the chain from 4 to 700.
            if (rightState0 > 4.0) {rightState0 = 4.0;}
            if (rightState0 < -4.0) {rightState0 = -4.0;}
            if (rightState1 > 9.0) {rightState1 = 9.0;}
            if (rightState1 < -9.0) {rightState1 = -9.0;}
            if (rightState2 > 25.0) {rightState2 = 25.0;}
            if (rightState2 < -25.0) {rightState2 = -25.0;}
            if (rightState3 > 92.0) {rightState3 = 92.0;}
            if (rightState3 < -92.0) {rightState3 = -92.0;}
            if (rightState4 > 700.0) {rightState4 = 700.0;}
            if (rightState4 < -700.0) {rightState4 = -700.0;}

            if (leftState0 > 4.0) {leftState0 = 4.0;}
            if (leftState0 < -4.0) {leftState0 = -4.0;}
            if (leftState1 > 9.0) {leftState1 = 9.0;}
            if (leftState1 < -9.0) {leftState1 = -9.0;}
            if (leftState2 > 25.0) {leftState2 = 25.0;}
            if (leftState2 < -25.0) {leftState2 = -25.0;}
            if (leftState3 > 92.0) {leftState3 = 92.0;}
            if (leftState3 < -92.0) {leftState3 = -92.0;}
            if (leftState4 > 700.0) {leftState4 = 700.0;}
            if (leftState4 < -700.0) {leftState4 = -700.0;}
        }

        int n = 0;

        // Format 1 packs eight bits with the first bit most significant and interleaves left and
        // right bytes, so 4096 bits per channel give 1024 bytes.
        if (format == 1) {
            for (int a = 0; a < decoderSize; a += 8) {
                for (int b = 0; b < 8; b++) {
                    leftInput = (byte)((leftInput << 1) | bitsLeft[a + b]);
                    rightInput = (byte)((rightInput << 1) | bitsRight[a + b]);
                }
                shortOutBuffer[n++] = leftInput;
                shortOutBuffer[n++] = rightInput;
            }
            return shortOutBuffer;
        }
        else {
            // Other formats put the first bit in the least significant position, because b runs
            // from 7 down to 0.
            for (int a = 0; a < decoderSize; a += 8) {
                for (int b = 7; b >= 0; b--) {
                    leftInput = (byte)((leftInput << 1) | bitsLeft[a + b]);
                    rightInput = (byte)((rightInput << 1) | bitsRight[a + b]);
                }
                packedBuffer[n] = leftInput;
                // Right bytes start at blockSize * 8, the second half of packedBuffer.
                packedBuffer[n + blockSize * 8] = rightInput;
                n++;
            }
            return packedBuffer;
        }
    }
}
