/*
 * Declares a single no-argument action, run by calling perform.
 */
package fennelor;

public interface Task {

	void perform();
}
