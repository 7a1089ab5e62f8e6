/*
 * Marker type with DST and DSD labels that always reports finished.
 */
package fennelor;

@TagLabel(text = "DST ")
@BoxInfo(label = "DSD ")
public class DstDecoder extends NullFinishable {
    @Override
    public boolean isFinished() {
	return true;
    }
}
