package fennelor;

/**
 * Anything that describes the audio it holds.
 */
public interface Container {
	AudioInfo getHeader();
}
