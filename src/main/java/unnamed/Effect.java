/*
 * A short-lived orange dot: update counts life down to 0 and stops there, and paint draws a
 * 6-pixel circle centred on x, y minus the scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect {
    public int x;
    public int y;
    public int life;

    public Effect(int x, int y, int life) {
        this.x = x;
        this.y = y;
        this.life = life;
    }

    public final void update() {
        if (life > 0) {
            life--;
        }
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        g.setColor(0xff8000);
        g.fillArc(x - scrollX - 3, y - scrollY - 3, 6, 6, 0, 360);
    }
}
