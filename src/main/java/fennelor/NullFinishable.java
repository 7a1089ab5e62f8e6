package fennelor;

@DstFormat(id = "DST ")
@DsdFormat(formatId = "DSD ")
public class NullFinishable extends Box2 implements Finishable {

    @Override
    public boolean isFinished() {
        // Always false: this type never reports itself finished.
        return false;
    }
}
