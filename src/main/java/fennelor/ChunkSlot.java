/*
 * Mutable holder that pairs a value with an offset, a length, a position and a counter. The
 * one-argument constructor sets the offset to Long.MAX_VALUE and the length to zero, and position
 * and counter always start at zero.
 */
package fennelor;

public class ChunkSlot<F> {
	private F value;
	private long offset;
	private long length;
	private long position;
	private long counter;
	
	public ChunkSlot(F value) {
		this(value, Long.MAX_VALUE);
	}
	
	public ChunkSlot(F value, long offset) {
		this(value, offset, 0);
	}
	
	public ChunkSlot(F value, long offset, long length){
		this.value = value;
		this.offset = offset;
		this.length = length;
	}
		
	public F getValue() {
		return this.value;
	}
	
	public void setValue(F value) {
		this.value = value;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getCounter() {
		return counter;
	}

	public void setCounter(long counter) {
		this.counter = counter;
	}
}
