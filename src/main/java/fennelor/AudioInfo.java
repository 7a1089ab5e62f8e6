/*
 * Read-only description of an audio track's format, size and identity, with raw data of the
 * implementer's type T.
 */
package fennelor;

public interface AudioInfo<T> {
	int getSampleRate();

	BitDepth getBitDepth();

	int getByteRate();

	int getChannelCount();

	EmphasisType getSampleType();

	int getDuration();

	long getTotalBytes();

	String getTrackName();

	int getTrackIndex();

	AudioCodec getCodecType();

	T getRawData();
}
