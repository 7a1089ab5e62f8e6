package fennelor;

/**
 * A file decoder. An unopened instance serves as the factory for opened ones.
 */
public interface AudioSource3 {

	/**
	 * Opens the file and returns a new decoder for it, or null where this decoder can't read it.
	 */
	AudioSource3 open(String path) throws Exception;

	/**
	 * Reads decoded PCM bytes; 0 or less at the end.
	 */
	int read(byte[] buffer, int offset, int length);

	/**
	 * The format of the file.
	 */
	AudioInfo getFormat();

	/**
	 * The PCM format read() delivers.
	 */
	default AudioInfo getOutputFormat() {
		return getFormat();
	}

	void close();
}
