/*
 * Each node takes the next id from a static counter, starting at 1 and never reused. create
 * refuses units that are not alive, and update copies the unit's position, so a node follows its
 * unit only while update is called.
 */
package unnamed;

/** A node that follows a unit. */
public class GameObject {
    private static int counter;
    public int id;
    public int x;
    public int y;
    private Unit unit;

    /** Returns null for a unit that is not alive. */
    public static final GameObject create(Unit unit, int nodeType) {
        if (!unit.alive) {
            return null;
        }
        GameObject node = new GameObject();
        node.id = ++counter;
        node.unit = unit;
        node.update();
        return node;
    }

    public final void update() {
        x = unit.location.x;
        y = unit.location.y;
    }
}
