/*
 * The position of a unit, with a map id and an entry id; moveTo changes only x and y.
 */
package unnamed;

public class Location {
    public int x;
    public int y;
    public int mapId;
    public int entryId;

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
