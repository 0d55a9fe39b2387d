/*
 * Turns a text resource into a LevelInfo. Lines are split on '\n' and trimmed, which also drops
 * '\r' and leading spaces, and blank lines are skipped. The first line is the numeric id, the
 * second the name, and the rest are tile rows.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class LevelLoader {
    /**
     * Reads /level<index>.txt: the id, the name, then rows of tiles where '#' is a wall.
     */
    public final LevelInfo load(int index) throws IOException {
        InputStream in = getClass().getResourceAsStream("/level" + index + ".txt");
        if (in == null) {
            // A missing resource is reported as IOException, not as a null stream.
            throw new IOException("no level " + index);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = reader.read();
            if (c == '\n' || c == -1) {
                String text = line.toString().trim();
                if (text.length() > 0) {
                    lines.addElement(text);
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        } while (c != -1);
        reader.close();

        LevelInfo level = new LevelInfo();
        level.id = Integer.parseInt((String) lines.elementAt(0));
        level.name = (String) lines.elementAt(1);
        // The column count comes from the first tile row only: shorter rows leave floor bytes at
        // their end, longer rows are cut, and any character but '#' is floor.
        int columns = ((String) lines.elementAt(2)).length();
        int rows = lines.size() - 2;
        level.data = new byte[columns * rows];
        for (int y = 0; y < rows; y++) {
            String row = (String) lines.elementAt(y + 2);
            for (int x = 0; x < columns && x < row.length(); x++) {
                level.data[y * columns + x] = (byte) (row.charAt(x) == '#' ? 1 : 0);
            }
        }
        // Pixel size is tiles times 16, so 20 columns by 15 rows give 320 by 240.
        level.width = columns * Scene.TILE;
        level.height = rows * Scene.TILE;
        return level;
    }
}
