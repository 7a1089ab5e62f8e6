/*
 * Converts one block of DSD data for one channel into little-endian 24-bit PCM bytes. convert
 * chooses a chain of FilterStage calls by the exact sample rate and by whether the input is 1-bit,
 * and the stages write into one shared double buffer. After some stages the sample count is
 * divided by 2 or 4. Each remaining value is quantized and packed into three bytes. The stage
 * objects are fields, so the same ones are used on every call to the instance.
 */
package fennelor;

import java.nio.ByteBuffer;
import java.util.Random;

public class DsdDecimator {
    private final int sampleRate;
    private final int channelCount;
    /**
     * Set to 0 for the first channel and 1 when secondChannel is true. It is passed to the first
     * stage of each 1-bit chain.
     */
    private int channelIndex;
    private final BitDepth sampleBits;
    private double[] outputBuffer;
    private double[] workBuffer;
    private final double filterThreshold = Math.pow(10, -7.3);
    private final Random random = new Random();
    FilterStage stageZero = new FilterStage(0);
    FilterStage stageOne = new FilterStage(1);
    FilterStage stageTwo = new FilterStage(2);
    FilterStage stageSeven = new FilterStage(7);
    FilterStage stageThree = new FilterStage(3);
    FilterStage stageFour = new FilterStage(
	    4);
    FilterStage stageFive = new FilterStage(5);
    FilterStage stageEight = new FilterStage(8);
    FilterStage stageSix = new FilterStage(6);

    public DsdDecimator(int sampleRate,
	    int channelCount,
	    BitDepth sampleBits,
	    int bufferSize,
	    boolean secondChannel) {
	this.sampleRate = sampleRate;
	this.channelCount = channelCount;
	if (!secondChannel) {
	    this.channelIndex = 0;
	} else {
	    this.channelIndex = 1;
	}
	this.sampleBits = sampleBits;
	if (sampleBits == BitDepth.BIT_1) {
	}
	// Both names point to one array, so a stage that reads workBuffer and writes outputBuffer
	// works in place.
	outputBuffer = workBuffer = new double[bufferSize];
    }

    public byte[] convert(byte[] dsd) {
	int length = dsd.length;

	// Rates must match exactly. A rate that is not listed runs no stage and leaves length equal to
	// the input byte count.
	if (sampleRate == 2822400) {
	    if (sampleBits == BitDepth.BIT_1) {
		stageZero.filter(channelIndex,
			0,
			length,
			dsd,
			workBuffer);
		// No division happens at this rate, so each input byte gives one 24-bit sample. For
		// example, 4096 bytes produce 12288 output bytes.
		stageSix.filter(0,
			length,
			workBuffer,
			outputBuffer);
	    } else {
		stageSix.filter(0,
			length,
			dsd,
			outputBuffer);
	    }
	}
	if (sampleRate == 5644800) {
	    if (sampleBits == BitDepth.BIT_1) {
		stageOne.filter(channelIndex,
			1,
			length,
			dsd,
			outputBuffer);
		stageFour.filter(0,
			2,
			length,
			outputBuffer,
			outputBuffer);
		// Halving here means 4096 input bytes give 2048 samples, which is 6144 output bytes.
		length = length / 2;
	    } else {
		stageFour.filterPcm(1,
			2,
			length,
			dsd,
			outputBuffer);
		length = length / 2;
	    }
	}
	if (sampleRate == 11289600) {
	    if (sampleBits == BitDepth.BIT_1) {
		stageTwo.filter(channelIndex,
			2,
			length,
			dsd,
			outputBuffer);
		stageThree.filter(0,
			4,
			length,
			outputBuffer, outputBuffer);
		// With a factor of 4, 4096 input bytes give 1024 samples, which is 3072 bytes.
		length = length / 4;
	    } else {
		stageThree.filterPcm(1,
			4,
			length,
			dsd, outputBuffer);
		length = length / 4;
	    }
	}
	if (sampleRate == 22579200) {
	    if (sampleBits == BitDepth.BIT_1) {
		stageSeven.filter(channelIndex,
			7,
			length,
			dsd,
			outputBuffer);
		stageEight.filter(0,
			2,
			length,
			outputBuffer, outputBuffer);
		// The two integer divisions reduce the count by 8 overall. For example, 4097 becomes 2048
		// and then 512.
		length = length / 2;
		stageThree.filter(1,
			4,
			length,
			outputBuffer,
			outputBuffer);
		length = length / 4;
	    } else {
		stageEight.filterPcm(1,
			2,
			length,
			dsd,
			outputBuffer);
		length = length / 2;
		stageThree.filter(1,
			4,
			length,
			outputBuffer,
			outputBuffer);
		length = length / 4;
	    }
	}
	// Each sample writes getBytes bytes, so the buffer fills exactly.
	ByteBuffer outBuf = ByteBuffer.allocate(length * BitDepth.BIT_24
		.getBytes());
	for (int i = 0; i < length; i++) {
	    writePackedBits(BitDepth.BIT_24,
		    outBuf,
		    BitDepth.BIT_24.quantize(outputBuffer[i]));
	}
	// The buffer was sized to exactly length times three, so its backing array is the whole
	// result.
	return outBuf.array();
    }
    /**
     * Writes the low getBytes bytes of smp, least significant first. ByteBuffer is big-endian,
     * so walking down from index 7 reverses the order. With three bytes, 0x123456 becomes 56 34
     * 12, and the higher bytes are dropped.
     */
    private final void writePackedBits(BitDepth bitDepth,
	    ByteBuffer outBuf,
	    long smp) {
	ByteBuffer tmp = ByteBuffer.allocate(8);
	tmp.putLong(smp);
	// With getBytes equal to 3, startIndex is 5, so the loop copies indices 7, 6 and 5.
	int startIndex = 8 - bitDepth
		.getBytes();
	for (int i = 7; i >= startIndex; i--) {
	    outBuf.put(tmp.get(i));
	}
    }
}
