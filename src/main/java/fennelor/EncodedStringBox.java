/*
 * Decodes a text tag: after the common header is read, the first payload byte selects the text
 * encoding.
 */
package fennelor;

import java.nio.ByteBuffer;

@TagLabel(text = "T")
public class EncodedStringBox extends TagHeader {
	private TextEncoding charset = TextEncoding.ISO_8859_1;
	private String value;

	@Override
	public void read(ByteBuffer buffer) {
		super.read(buffer);
		this.charset = TextEncoding.fromId(buffer.get());

		// The bytes to decode are the header size minus the one encoding byte and minus the
		// terminator length of the chosen encoding.
		var bs = readBytes(buffer, getSize() - FieldSize.ENCODING.getSize() - charset.getTerminator().length);

		value = new String(bs, charset.getCharset());
	}

	private enum FieldSize {
		ENCODING(1);

		private final int size;

		FieldSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
	}
}
