/*
 * Adds nothing to Unit; unlike Player, it takes its kind from the caller.
 */
package unnamed;

/** Every unit that is not a player. */
public class Enemy extends Unit {
    public Enemy(byte kind, int typeId, int instanceId) {
        super(kind, typeId, instanceId);
    }
}
