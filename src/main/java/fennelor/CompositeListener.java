/*
 * Forwards each stream-info and PCM event to every registered PCMProcessor, so one decoder
 * callback can feed several consumers. Registration and both dispatch methods lock the same set,
 * so a listener added from another thread waits until the current event has reached every
 * listener.
 */
package fennelor;

import java.util.HashSet;
import java.util.Iterator;

import org.jflac.PCMProcessor;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

class CompositeListener implements PCMProcessor {
    /**
     * Raw HashSet: a listener added twice is kept once, and listeners are called in no defined
     * order.
     */
    private final HashSet listeners=new HashSet();

    public void addListener(PCMProcessor listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void processStreamInfo(StreamInfo evt) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();

            while (it.hasNext()) {
                ((PCMProcessor) it.next()).processStreamInfo(evt);
            }
        }
    }

    @Override
    public void processPCM(ByteData evt) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();

            while (it.hasNext()) {
                ((PCMProcessor) it.next()).processPCM(evt);
            }
        }
    }

    public boolean isEmpty() {
        return listeners.size() == 0;
    }
}
