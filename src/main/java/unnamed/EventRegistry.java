/*
 * Keeps named entries in a static table, and registering a name again replaces its entry and bus.
 * invoke turns each argument into a registry handle (0 for null) and posts the method name with
 * those handles on the entry's own bus, so every argument stays registered and can be looked up by
 * id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Named entries, each with its own bus, that methods are invoked on. */
public class EventRegistry {
    private static Hashtable entries = new Hashtable();
    public MessageBus bus = new MessageBus();
    private boolean active;

    public static final void register(String name, byte type, boolean active) {
        EventRegistry entry = new EventRegistry();
        entry.active = active;
        entries.put(name, entry);
    }

    public static final EventRegistry get(String name) {
        return (EventRegistry) entries.get(name);
    }

    /** True when an entry registered with that flag exists. */
    public static final boolean isReady(boolean active) {
        Enumeration e = entries.elements();
        while (e.hasMoreElements()) {
            // One matching entry is enough; with no entries the answer is false.
            if (((EventRegistry) e.nextElement()).active == active) {
                return true;
            }
        }
        return false;
    }

    /** Posts the method with the handles of args on the bus. */
    public final void invoke(String method, Object[] args) {
        int[] handles = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            handles[i] = bus.handleOf(args[i]);
        }
        bus.post(method, handles);
    }
}
