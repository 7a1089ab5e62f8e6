package fennelor;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Listeners are held in a HashSet, so adding one twice keeps a single entry. Call order is
 * unspecified.
 */
class CompositeListener implements Listener {
    private final HashSet listeners=new HashSet();

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Callbacks run while holding the lock. A listener that adds listeners from inside a callback
     * changes the set mid-iteration, and the iterator may throw ConcurrentModificationException.
     */
    @Override
    public void onAudioEvent(AudioEvent evt) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();

            while (it.hasNext()) {
                ((Listener) it.next()).onAudioEvent(evt);
            }
        }
    }

    @Override
    public void onParamEvent(ParamEvent evt) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();

            while (it.hasNext()) {
                ((Listener) it.next()).onParamEvent(evt);
            }
        }
    }

    public boolean isEmpty() {
        return listeners.size() == 0;
    }
}
