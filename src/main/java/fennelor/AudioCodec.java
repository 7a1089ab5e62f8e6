package fennelor;

/**
 * Audio container formats, with the file extension each is written under.
 */
public enum AudioCodec {
	NONE(""),
	WAV("wav"),
	AIFF("aiff"),
	FLAC("flac"),
	DFF("dff"),
	DSF("dsf"),
	AAC("m4a"),
	ALAC("m4a");

	private final String extension;

	AudioCodec(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public String toString() {
		return name();
	}
}
