/*
 * Supplies audio one block per nextBlock call, as a DoublePair.
 */
package fennelor;

@Priority
public interface SampleBlockSource {

    DoublePair nextBlock();
}
