/*
 * A BaseDataBox subclass tagged with the label text "data".
 */
package fennelor;

import java.nio.ByteBuffer;

@TagLabel(text = "data")
public class DataBox extends BaseDataBox {
	@Override
	public void parse(ByteBuffer buffer) {

	}
}
