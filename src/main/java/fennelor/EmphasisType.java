package fennelor;

/**
 * How PCM samples are coded: integer or floating point.
 */
public enum EmphasisType {
	NONE, INT, FLOAT
}
