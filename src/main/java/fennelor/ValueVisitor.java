/*
 * Generic callback that receives one value of type F on each visit.
 */
package fennelor;

public interface ValueVisitor<F> {
    void visit(F value);
}
