/*
 * Implemented by the world: the loop calls processCommand once per received message and update
 * once per frame, and the canvas calls render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameListener {
    void update();

    void render(Graphics g, int scrollX, int scrollY) throws Exception;

    void processCommand();
}
