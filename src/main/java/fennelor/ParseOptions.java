/*
 * Mutable holder for the parsed and lazy flags and a BoxElement subclass. Its constructor and
 * setters are package-private, so only code in this package can create or change it.
 */
package fennelor;

public class ParseOptions {
	private boolean parsed;
	private boolean lazy;
	private Class<? extends BoxElement> boxType;

	ParseOptions(boolean parsed, boolean lazy, Class<? extends BoxElement> boxType) {
		this.parsed = parsed;
		this.lazy = lazy;
		this.boxType = boxType;
	}

	void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	void setLazy(boolean lazy) {
		this.lazy = lazy;
	}

	void setBoxType(Class<? extends BoxElement> boxType) {
		this.boxType = boxType;
	}
}
