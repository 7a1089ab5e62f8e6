package fennelor;

import java.nio.ByteBuffer;

@BoxName(value = "data", optional = false)
public class DataBox extends BaseDataBox {
	@Override
	public void parse(ByteBuffer buffer) {

	}
}
