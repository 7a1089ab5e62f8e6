package fennelor;

/**
 * What FilterChain.run hands back: the chain's output end, pulled block by block.
 */
public class ChainResult extends AbstractSampleBox {

    private final AbstractSampleBox output;

    public ChainResult(AbstractSampleBox output) {
        super(output.getParent());
        this.output = output;
    }

    @Override
    public DoublePair nextBlock() {
        return output.nextBlock();
    }

    @Override
    public void close() {
        output.close();
    }
}
