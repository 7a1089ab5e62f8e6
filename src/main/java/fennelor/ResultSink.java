/*
 * Generic single-method callback that receives one result of type R.
 */
package fennelor;

public interface ResultSink<R> {
    void accept(R result);
}
