package fennelor;

/**
 * The head of a FilterChain: hands out blocks of paired samples in -1..1.
 */
public abstract class AudioSource2 implements StreamSource {

	public abstract DoublePair read(int frames);

	public abstract AudioInfo getInfo();

	/**
	 * Called by FilterChain once the chain is linked, before the first read.
	 */
	public void prepare() {
	}

	public void close() {
	}

	@Override
	public DoublePair getEntry(int frames) {
		return read(frames);
	}

	@Override
	public AudioInfo getHeader() {
		return getInfo();
	}
}
