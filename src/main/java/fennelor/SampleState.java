package fennelor;

/**
 * State kept with a pair of sample buffers; it holds nothing yet.
 */
public class SampleState {
}
