package fennelor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

/**
 * FLAC file decoded by jFLAC into little-endian PCM bytes (8-bit unsigned, wider signed).
 */
public class ByteSource {

	private final InputStream input;
	private final FLACDecoder decoder;
	private final StreamInfo info;

	/** The decoded frame and the next byte of it to hand out. */
	private ByteData pcm = new ByteData(0);
	private int position;

	/**
	 * @throws FileNotFoundException if the file is missing or is not a FLAC stream
	 */
	public ByteSource(String path) throws FileNotFoundException {
		input = new BufferedInputStream(new FileInputStream(path));
		decoder = new FLACDecoder(input);
		StreamInfo streamInfo = null;
		try {
			decoder.readMetadata();
			streamInfo = decoder.getStreamInfo();
		} catch (IOException ex) {
			streamInfo = null;
		}
		if (streamInfo == null) {
			close();
			throw new FileNotFoundException(path + " is not a FLAC stream");
		}
		info = streamInfo;
	}

	/**
	 * @return the number of bytes read, or -1 at the end of the stream
	 */
	public int read(byte[] buffer, int offset, int length) {
		int done = 0;
		try {
			while (done < length) {
				if (position >= pcm.getLen()) {
					Frame frame = decoder.readNextFrame();
					if (frame == null) {
						break;
					}
					pcm = decoder.decodeFrame(frame, pcm);
					position = 0;
				}
				int count = Math.min(length - done, pcm.getLen() - position);
				System.arraycopy(pcm.getData(), position, buffer, offset + done, count);
				position += count;
				done += count;
			}
		} catch (IOException ex) {
			Logger.getLogger(ByteSource.class.getName()).log(Level.SEVERE, null, ex);
		}
		return (done > 0) ? done : -1;
	}

	public StreamInfo getStreamInfo() {
		return info;
	}

	public int getSampleRate() {
		return info.getSampleRate();
	}

	public int getChannelCount() {
		return info.getChannels();
	}

	public void close() {
		try {
			input.close();
		} catch (IOException ex) {
			Logger.getLogger(ByteSource.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
