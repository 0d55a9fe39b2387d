/*
 * A unit whose kind is always 1, with flags and a priority that callers set.
 */
package unnamed;

public class Player extends Unit {
    public boolean persistent;
    public boolean transferred;
    public int priority;

    public Player(int typeId, int instanceId) {
        super((byte) 1, typeId, instanceId);
    }
}
