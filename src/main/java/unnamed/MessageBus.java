/*
 * Collects posted events in order and turns objects into registry ids; ids start at 1, so handle 0
 * stands only for null.
 */
package unnamed;

import java.util.Vector;

public class MessageBus {
    public ObjectRegistry registry = new ObjectRegistry();
    /** Posted events, each {name, int[] args}. */
    public Vector events = new Vector();

    /** 0 for null, else the object's id in the registry. */
    public final int handleOf(Object object) {
        if (object == null) {
            return 0;
        }
        return registry.register(object);
    }

    public final void post(String name, int[] args) {
        events.addElement(new Object[]{name, args});
    }
}
