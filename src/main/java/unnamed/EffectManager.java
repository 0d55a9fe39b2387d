/*
 * Holds two lists of effects. update ticks each one and drops it once its life reaches 0, and
 * paint draws the background list first, so foreground effects lie on top. Both do nothing unless
 * state is 1, and init leaves it at 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectManager {
    public static class Layer {
        public Vector items;
    }

    public Layer foreground = new Layer();
    public Layer background = new Layer();
    /** The layers run only while this is 1. */
    public int state;

    public final void init() {
        foreground.items = new Vector();
        background.items = new Vector();
        state = 0;
    }

    /** Updates every item and drops those whose life is over. */
    public final void update() {
        for (int n = 0; state == 1 && n < 2; n++) {
            Vector items = (n == 0 ? background : foreground).items;
            // Walks backwards so that removing an element does not skip the next one. An effect
            // made with life 1 is gone after one update, and one with life 2 after two.
            for (int i = items.size() - 1; i >= 0; i--) {
                Effect effect = (Effect) items.elementAt(i);
                effect.update();
                if (effect.life <= 0) {
                    items.removeElementAt(i);
                }
            }
        }
    }

    /** Paints background, then foreground items. */
    public final void paint(Graphics g, int x, int y) {
        for (int n = 0; state == 1 && n < 2; n++) {
            Vector items = (n == 0 ? background : foreground).items;
            for (int i = 0; i < items.size(); i++) {
                ((Effect) items.elementAt(i)).paint(g, x, y);
            }
        }
    }
}
