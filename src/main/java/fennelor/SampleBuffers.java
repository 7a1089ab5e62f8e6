/*
 * Pairs two equal-length int arrays for left and right samples with a SampleState; getters return
 * the arrays themselves, so callers fill them directly.
 */
package fennelor;

public class SampleBuffers
{
	private int[] leftSamples;
	private int[] rightSamples;
	private SampleState state;
	
	public SampleBuffers(int maxSamplesPerChannel)
	{
		this.leftSamples = new int[maxSamplesPerChannel];
		this.rightSamples = new int[maxSamplesPerChannel];
		this.state = new SampleState();
	}
	
	public int[] getLeftSamples()
	{
		return this.leftSamples;
	}
	
	public SampleState getState()
	{
		return this.state;
	}
	
	public int[] getRightSamples()
	{
		return this.rightSamples;
	}
}
