package fennelor;

import java.io.IOException;

@FormatTag(value = "m4a")
public class M4aDecoder implements AudioSource3 {
    private final AlacInputStream source;
    /**
     * With no source, read returns -1 and getFormat returns null. open still works, since it
     * builds a new decoder from the path.
     */
    public M4aDecoder() {
	this.source = null;
    }
    public M4aDecoder(String name) throws IOException {
	super();
	this.source = new AlacInputStream(name);
    }

    @Override
    public AudioSource3 open(String pathName) throws Exception {
	return new M4aDecoder(pathName);

    }
    @Override
    public int read(byte[] buf, int start, int len) {
	if (source != null) {
	    return source.read(buf, start, len);
	}
	return -1;
    }

    public AudioInfo getFormatInfo() {
        // Delegates, so both methods return null when there is no source.
        return getFormat();
    }
    @Override
    public AudioInfo getFormat() {
	if (source != null) {
	    return source.getFormat();
	}
	return null;
    }

    @Override
    public void close() {
	if (source != null) {
	    source.close();
	}
    }
}
