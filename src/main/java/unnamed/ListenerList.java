package unnamed;

import java.util.Vector;

/**
 * A list of Containers (items of a screen or popup, or tick listeners), safe to read while another
 * thread changes it: toArray gives a copy.
 */
public class ListenerList {
    private final Vector elements = new Vector();

    public void add(Object o) {
        elements.addElement(o);
    }

    public void insert(int index, Object o) {
        elements.insertElementAt(o, index);
    }

    public boolean remove(Object o) {
        return elements.removeElement(o);
    }

    public void removeAt(int index) {
        elements.removeElementAt(index);
    }

    public void clear() {
        elements.removeAllElements();
    }

    public int size() {
        return elements.size();
    }

    public boolean contains(Object o) {
        return elements.contains(o);
    }

    public int indexOf(Object o) {
        return elements.indexOf(o);
    }

    /**
     * The element is cast, so reading a non-Container through get throws ClassCastException.
     */
    public Container get(int index) {
        return (Container) elements.elementAt(index);
    }

    /**
     * Holding the Vector's own lock keeps the size and the copy consistent against a concurrent
     * add or remove. A size followed by get outside the lock has no such guarantee.
     */
    public Object[] toArray() {
        synchronized (elements) {
            Object[] copy = new Object[elements.size()];
            elements.copyInto(copy);
            return copy;
        }
    }
}
