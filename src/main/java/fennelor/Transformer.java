package fennelor;

/**
 * Input and output share type F, so transforms can be chained.
 */
public interface Transformer<F> {
    
    /**
     * Takes a parameter and outputs an instance of the same generic type.
     * 
     * @param from
     */
    public F transform(F from);
}
