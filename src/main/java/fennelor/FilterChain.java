/*
 * Links an input source, an ordered list of stages and an output so that each element's parent is
 * the one before it, then prepares them from input to output.
 */
package fennelor;

import java.util.LinkedList;

public class FilterChain {
	private static final Object LOCK = new Object();

	private AbstractSampleBox output;
	private AudioSource2 input;

	private final LinkedList<AbstractPacket> stages;

	public FilterChain() {
		this.output = null;
		this.input = null;
		this.stages = new LinkedList<AbstractPacket>();
	}

	public int getStageCount() {
		return this.stages.size();
	}

	public void setInput(AudioSource2 src) {
		this.input = src;
	}

	public void setOutput(AbstractSampleBox out) {
		this.output = out;
	}

	public void addStage(AbstractPacket stage) {
		if (stage != null) {
			this.stages.add(stage);
		}
	}

	public boolean isReady() {
		return this.output != null && this.input != null;
	}

	public ChainResult run() {
		if (isReady()) {
			// For three stages, i starts at 2 and j at 1: stage 2 gets stage 1 as its parent, then
			// stage 1 gets stage 0, and the loop stops when i reaches 0.
			int i = this.stages.size() - 1, j = i - 1;
			// At least one stage is needed, since getLast on an empty list throws
			// NoSuchElementException.
			this.output.setParent(new StageLink(this.stages.getLast()));
			while (i > 0) {
				this.stages.get(i).setParent(new StageLink(this.stages.get(j)));
				--i;
				--j;
			}
			this.stages.getFirst().setParent(this.input);
			prepareAll();
			return new ChainResult(this.output);
		} else {
			return null;
		}
	}

	private void prepareAll() {
		input.prepare();
		for (AbstractPacket stage : this.stages) {
			stage.beforeWrite();
		}
		this.output.beforeWrite();
	}

}
