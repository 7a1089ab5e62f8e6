/*
 * Reports a fixed size of Integer.BYTES, which is four bytes.
 */
package fennelor;

public class ChunkVersion implements Sized{

	@Override
	public int size() {
		return Integer.BYTES;
	}

}
