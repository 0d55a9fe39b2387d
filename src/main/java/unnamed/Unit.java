/*
 * Units can contain others. link records the container on the inner unit and lists it, detach
 * undoes both, and onRemove detaches them all, so no unit keeps a removed container. A positive
 * life counts down in update, and the unit stops being alive when it reaches 0.
 */
package unnamed;

import java.util.Vector;

public class Unit {
    public byte kind;
    public int typeId;
    public int instanceId;
    public Location location = new Location();
    public Unit container;
    public boolean engaged;
    public boolean alive = true;
    /** Frames left; 0 means not timed. */
    public int life;
    private Vector linked = new Vector();

    public Unit(byte kind, int typeId, int instanceId) {
        this.kind = kind;
        this.typeId = typeId;
        this.instanceId = instanceId;
    }

    public final void link(Unit other) {
        other.container = this;
        linked.addElement(other);
    }

    public final void detach(Unit other) {
        other.container = null;
        linked.removeElement(other);
    }

    public final void onRemove() {
        // Takes the last element each time, because detach removes it from the list this loop is
        // emptying.
        while (!linked.isEmpty()) {
            detach((Unit) linked.lastElement());
        }
    }

    public final void dispose() {
        alive = false;
    }

    public final boolean canRemove() {
        // An engaged unit is held back from removal.
        return !engaged;
    }

    public final void update() {
        if (life > 0 && --life == 0) {
            alive = false;
        }
    }
}
