/*
 * Two tables map object to id and id to object. Nothing is ever removed, so ids run 1, 2, 3 and on
 * without gaps.
 */
package unnamed;

import java.util.Hashtable;

/** Gives each object one id, from 1 up. */
public class ObjectRegistry {
    private Hashtable ids = new Hashtable();
    private Hashtable objects = new Hashtable();

    public final int register(Object object) {
        Integer id = (Integer) ids.get(object);
        if (id == null) {
            id = new Integer(ids.size() + 1);
            ids.put(object, id);
            objects.put(id, object);
        }
        return id.intValue();
    }

    /**
     * Takes the boxed id, such as new Integer(3).
     */
    public final Object lookup(Object id) {
        return objects.get(id);
    }
}
