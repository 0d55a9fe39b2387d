/*
 * Adds the selected target. reset clears transferred and engaged but leaves target alone, which
 * clearTarget clears.
 */
package unnamed;

/** The local player. */
public class PlayerState extends Player {
    public Unit target;

    public PlayerState(int typeId, int instanceId) {
        super(typeId, instanceId);
    }

    public final void clearTarget() {
        target = null;
    }

    public final void reset() {
        transferred = false;
        engaged = false;
    }
}
