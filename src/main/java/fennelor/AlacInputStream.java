/*
 * Streams decoded ALAC audio as PCM bytes. The constructor opens the file, reads its format and
 * starts a background thread that decodes into a bounded queue of ten chunks. read pulls chunks
 * off that queue through fillBuffer, and any chunk bytes that do not fit are kept in pendingBytes
 * for the next call. Because put blocks while the queue is full, decoding runs at most ten chunks
 * ahead of the reader. close closes the decoder settings and interrupts the thread; if opening
 * fails, the fields are reset instead.
 */
package fennelor;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AlacInputStream {
	private BlockingQueue<PcmChunk> chunkQueue;
	private DecoderSettings settings;
	private AlacSampleEntry format;
	private byte[] pendingBytes = null;
	private long bytesDecoded, bytesRead, totalBytes;
	private DecodeLoop decodeTask;
	private Thread decodeThread;

	public AlacInputStream(String filename) {
		try {
			// The capacity of ten is what blocks the decode thread's put once it is that far ahead
			// of read.
			chunkQueue = new ArrayBlockingQueue<PcmChunk>(10);
			settings = AlacFileReader.open(filename);
			// format is still null at this point, so getFormat builds a fresh entry from the
			// file's fields.
			format = getFormat();
			totalBytes = format.getTotalBytes();
			decodeTask = new DecodeLoop();
			decodeThread = null;
			startDecodeThread();
		} catch (Exception ex) {
			// Any failure during setup closes what was opened and leaves null fields with
			// totalBytes at -1.
			if (settings != null)
				AlacFileReader.close(settings);
			chunkQueue = null;
			settings = null;
			format = null;
			totalBytes = -1;
			decodeTask = null;
			decodeThread = null;
		}
	}

	public void close() {
		if (settings != null)
			AlacFileReader.close(settings);
		if (decodeThread != null && decodeThread.isAlive()) {
			// The interrupt either makes a blocked put throw or is seen by the loop's check before
			// the next chunk.
			decodeThread.interrupt();
		}
		decodeThread = null;
	}

	public int read(byte[] buf, int offset, int length) {
		int res = 0;
		// Data is filled into a temporary array and then copied to buf at offset; an interrupted
		// wait yields -1.
		byte[] pcmData = new byte[length];
		try {
			res = fillBuffer(pcmData);
			System.arraycopy(pcmData, 0, buf, offset, length);
		} catch (InterruptedException ex) {
			res = -1;
		}
		bytesRead += res;
		return res;
	}

	/**
	 * Returns the cached format, or builds one from the file's format fields. Returns null on any
	 * exception.
	 */
	public final AlacSampleEntry getFormat() {
		try {
			if (this.format == null) {
				final int bitDepth = AlacFileReader.getBitDepth(settings);
				final int frames = AlacFileReader.getFrameCount(settings);
				final int rate = AlacFileReader.getSampleRate(settings);
				final int channels = AlacFileReader.getChannelCount(settings);
				return new AlacSampleEntry(
						channels,
						rate,
						frames,
						BitDepth.of(bitDepth)
						);
			} else
				return this.format;
		} catch (Exception ex) {
			return null;
		}
	}


	private void startDecodeThread() {
		// A new thread is created only when none exists or the previous one has finished.
		if ((decodeThread == null) || !decodeThread.isAlive()) {
			decodeThread = new Thread(decodeTask);
			decodeThread.setName("ALAC Decoder");
			decodeThread.setPriority(Thread.MAX_PRIORITY);
			decodeThread.start();
		}
	}

	/**
	 * Fills the buffer until it is full, taking queued chunks and carrying leftovers across calls.
	 * For example, with a 100-byte buffer and 30 pending bytes, the 30 are copied, a 120-byte
	 * chunk is taken, 70 of it fills the buffer and 50 stay pending.
	 */
	private int fillBuffer(byte[] buffer) throws InterruptedException {
		int avail = 0;

		while (avail < buffer.length) {
			if (pendingBytes == null) {
				// Stops early once every expected byte is decoded, or the thread has ended with an
				// empty queue, since take would otherwise block forever.
				if (totalBytes <= bytesDecoded
						|| (!decodeThread.isAlive() && chunkQueue.isEmpty())) {
					break;
				} else {
					PcmChunk chunk = chunkQueue.take();
					pendingBytes = new byte[chunk.getLength()];
					bytesDecoded += chunk.getLength();
					System.arraycopy(chunk.getPcm(), 0, pendingBytes, 0,
							chunk.getLength());
				}
			} else if (pendingBytes.length <= (buffer.length - avail)) {
				System.arraycopy(pendingBytes, 0, buffer, avail,
						pendingBytes.length);
				avail += pendingBytes.length;
				pendingBytes = null;
			} else {
				final int delta = buffer.length - avail;
				byte[] pendBuf = new byte[pendingBytes.length - delta];
				System.arraycopy(pendingBytes, 0, buffer, avail, delta);
				System.arraycopy(pendingBytes, delta, pendBuf, 0, pendBuf.length);
				pendingBytes = pendBuf;
				avail += buffer.length - avail;
			}
		}
		return avail;
	}

	private class DecodeLoop implements Runnable {
		@Override
		public void run() {
			// The int buffer is reused on each read, which works because every PcmChunk converts
			// it into a new byte array.
			int[] buf = new int[73728];
			int read;

			while ((read = AlacFileReader.read(settings, buf)) > 0) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				try {
					chunkQueue.put(new PcmChunk(buf, read));
				} catch (InterruptedException ex) {
					// The queue is cleared so no stale chunks remain after an interrupt.
					chunkQueue.clear();
					break;
				}
			}
		}
	}

	private class PcmChunk {
		private final byte[] pcm;
		private final int length;

		public PcmChunk(int[] buffer, final int length) {
			this.pcm = convertToBytes(buffer, length);
			this.length = length;
		}

		/**
		 * @return the pcm
		 */
		public byte[] getPcm() {
			return pcm;
		}

		public int getLength() {
			return length;
		}

		private byte[] convertToBytes(int[] buffer, int length) {
			int pos = 0, inPos = 0, outPos = 0;
			byte[] output = new byte[65536];

			// One-byte samples get 128 added to become unsigned. For two-byte samples, ByteBuffer
			// writes the int big-endian, so fragment[3] is the low byte and the pair comes out
			// little-endian: 0x1234 gives 0x34 then 0x12.
			switch (AlacInputStream.this.getFormat().getBitDepth()
					.getBytes()) {
			case 1:
				while (length > 0) {
					output[pos] = (byte) (0xFF & (buffer[inPos] + 128));
					pos++;
					inPos++;
					length--;
				}
				break;
			case 2:
				while (length > 0) {
					final byte[] fragment = ByteBuffer.allocate(Integer.BYTES)
							.putInt(buffer[inPos]).array();
					output[pos] = fragment[3];
					pos++;
					output[pos] = fragment[2];
					pos++;
					inPos++;
					length -= 2;
				}
				break;
			case 3:
				while (length > 0) {
					output[pos] = (byte) buffer[outPos];
					pos++;
					outPos++;
					length--;
				}
				break;
			default:
			}
			return output;
		}
	}
}
