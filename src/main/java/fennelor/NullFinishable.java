/*
 * A Box2 subtype carrying DSD labels that never reports itself finished.
 */
package fennelor;

@TagLabel(text = "DST ")
@BoxInfo(label = "DSD ")
public class NullFinishable extends Box2 implements Finishable {

    @Override
    public boolean isFinished() {
        return false;
    }
}
