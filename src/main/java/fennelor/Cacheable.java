package fennelor;

/**
 * A chunk whose following chunks are read by the loader.
 */
public interface Cacheable {
    boolean isCacheable();
}
