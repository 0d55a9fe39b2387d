/*
 * Holds one level parsed by LevelLoader, ready for Scene.
 */
package unnamed;

public class LevelInfo {
    public int id;
    public String name;
    /** In pixels. */
    public int width;
    public int height;
    /** Tiles row by row: 1 a wall, 0 floor. */
    public byte[] data;
}
