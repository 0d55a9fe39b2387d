/*
 * Built from a LevelInfo, it draws the whole level once into an off-screen image and rebuilds it
 * when dirty is set or refresh is called. Each frame it draws that image shifted by the camera, a
 * yellow square for each unit and the overlay text when enabled. adjustMove cuts a proposed step
 * count at the first wall pixel, and limitMove cuts it at the level border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the level's tiles and units, and limits moves to its floor and bounds. */
public class Scene {
    public static final int TILE = 16;
    public static boolean showGrid;
    public static boolean showOverlay;
    /** The colour of each tile value: {floor, wall}; layers[0] is the base layer. */
    public static int[] layers = {0x406040, 0x808080};
    private static String overlay;
    public boolean dirty;
    private byte[] tiles;
    private int columns;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private Image image;

    public Scene(LevelInfo level) {
        tiles = level.data;
        width = level.width;
        height = level.height;
        // The column count is recovered from the pixel width, which LevelLoader sets to columns
        // times TILE.
        columns = width / TILE;
    }

    /** Keeps the message body's string as the overlay text. */
    public static final void post(Message message) {
        // Reads from the message's current position, so the caller decides whether the header is
        // skipped first.
        overlay = message.readString();
    }

    public final void update(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final int[] getOffset() {
        return new int[]{offsetX, offsetY};
    }

    public final void paint(Graphics g, int x, int y) {
        if (dirty || image == null) {
            build();
        }
        // The image is placed at minus the camera offset, while the overlay text is drawn at
        // screen (0, 0) and does not scroll.
        g.drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffff00);
        for (int i = 0; i < GameWorld.units.size(); i++) {
            Location location = ((Unit) GameWorld.units.elementAt(i)).location;
            g.fillRect(location.x - x - 2, location.y - y - 2, 4, 4);
        }
        if (showOverlay && overlay != null) {
            g.setColor(0xffffff);
            g.drawString(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Rebuilds the cached image at once when there is one. */
    public final void refresh() {
        if (image != null) {
            build();
        }
    }

    private void build() {
        image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        for (int i = 0; i < tiles.length; i++) {
            // The tile byte indexes layers directly, so tiles may hold only 0 or 1 for these two
            // colours.
            g.setColor(layers[tiles[i]]);
            // Index to position: with 20 columns, tile 45 is column 5, row 2, drawn at (80, 32).
            g.fillRect(i % columns * TILE, i / columns * TILE, TILE, TILE);
            if (showGrid) {
                g.setColor(0);
                g.drawRect(i % columns * TILE, i / columns * TILE, TILE, TILE);
            }
        }
        dirty = false;
    }

    /** Returns how far, up to result, the start point can go in direction before a wall tile. */
    public final int adjustMove(int startX, int startY, int moveX, int moveY,
            int direction, int speed, int adjustX, int adjustY, int result) {
        // Direction 0 is left, 1 right, 2 up and 3 down; any other value leaves both steps at 0.
        int stepX = direction == 0 ? -1 : direction == 1 ? 1 : 0;
        int stepY = direction == 2 ? -1 : direction == 3 ? 1 : 0;
        for (int i = 1; i <= result; i++) {
            int x = startX + stepX * i;
            int y = startY + stepY * i;
            // Pixels outside the level never block here; limitMove handles the border. If the
            // tenth pixel below y 70 is a wall, a downward move of 12 returns 9.
            if (x >= 0 && y >= 0 && x < width && y < height
                    && tiles[y / TILE * columns + x / TILE] == 1) {
                return i - 1;
            }
        }
        return result;
    }

    /** Cuts result so that the start point stays inside the level. */
    public final int limitMove(int startX, int startY, int moveX, int moveY,
            int direction, int speed, int adjustX, int adjustY, int result) {
        // Room is the pixel distance to the edge: at x 319 in a level 320 wide, a move right gets
        // 0; an unknown direction keeps result.
        int room = direction == 0 ? startX : direction == 1 ? width - 1 - startX
                : direction == 2 ? startY : direction == 3 ? height - 1 - startY : result;
        return Math.min(result, room);
    }
}
