/*
 * Reads FLAC audio through a ByteSource opened from a URI and passes each sample read straight to
 * it. The AudioInfo is built only on the first request, from the source's stream info, sample rate
 * and channel count, and that object is returned from then on. An instance made with no arguments
 * has no source: it reads zero frames and reports a null format, and open creates a working reader
 * for a URI.
 */
package fennelor;

import java.io.FileNotFoundException;

import org.jflac.metadata.StreamInfo;

@FormatTag(value = "flac")
public class FlacReader implements AudioSource3 {

	private final ByteSource reader;
	private StreamAudioTrack metadata;

	public FlacReader() {
		reader = null;
	}

	public FlacReader(String uri) throws FileNotFoundException {
		reader = new ByteSource(uri);
	}

	@Override
	public AudioSource3 open(String uri) throws FileNotFoundException {
		return new FlacReader(uri);
	}

	@Override
	public int read(byte[] sample, int offset, int frames) {
		return (reader != null) ? reader.read(sample, offset, frames) : 0;
	}

	public AudioInfo lazyMetadata() {
		if (reader != null && metadata == null) {
			StreamInfo streamInfo = reader.getStreamInfo();
			metadata = new StreamAudioTrack(streamInfo, new FormatInfo(reader.getSampleRate(), reader.getChannelCount()));
		}
		return metadata;
	}

	@Override
	public AudioInfo getFormat() {
		return lazyMetadata();
	}

	@Override
	public void close() {
		if (reader != null)
			reader.close();
	}
}
