/*
 * Static helpers: a packed long key, whole-number distance, a cached comma split, inclusive random
 * numbers and an edge measure. It also holds handlers that read a server message body after its
 * 2-byte header and apply it to GameWorld's units, effects, target, links and attributes. Each
 * handler reads its fields in a fixed order that must match the sender's layout exactly.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** Helpers for the world and the handlers of the server's messages. */
public class GameUtil {
    /** Split results by string. */
    public static Hashtable cache = new Hashtable();
    private static Random random = new Random();

    public static final Long key(int a, int b) {
        // The mask keeps a negative b from sign-extending over the high half, so key(1, -1) is
        // 0x00000001FFFFFFFF, not -1.
        return new Long((long) a << 32 | b & 0xffffffffL);
    }

    public static final int distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Truncates toward 0: from (24, 24) to (54, 64) gives exactly 50, and from (0, 0) to (1,
        // 1) gives 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Splits on ','. */
    public static final String[] split(String text) {
        // Gives back the cached array itself, so callers must not change it; this method never
        // removes an entry.
        String[] parts = (String[]) cache.get(text);
        if (parts == null) {
            Vector found = new Vector();
            int start = 0;
            int end;
            while ((end = text.indexOf(',', start)) >= 0) {
                found.addElement(text.substring(start, end));
                start = end + 1;
            }
            // The text after the last comma is always added, so "a,,b" gives {"a", "", "b"} and
            // "a," gives {"a", ""}.
            found.addElement(text.substring(start));
            parts = new String[found.size()];
            found.copyInto(parts);
            cache.put(text, parts);
        }
        return parts;
    }

    /** Inclusive of both ends. */
    public static final int random(int min, int max) {
        // random(5, 10) yields 5 to 10. With max below min the bound is not positive, and nextInt
        // throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /** How far the moved point stands from the zone's far side in direction; 0 for others. */
    public static final int edgeDistance(int zoneX, int zoneY, int zoneWidth, int zoneHeight,
            int x, int y, int moveX, int moveY, int direction) {
        x += moveX;
        y += moveY;
        // A positive value means the moved point is beyond that side. For a zone at x 0 with width
        // 100, a point at x 90 moved by 20 gives 110 - 100 = 10 in direction 0; direction 1
        // measures past the left side.
        switch (direction) {
        case 0:
            return x - (zoneX + zoneWidth);
        case 1:
            return zoneX - x;
        case 2:
            return y - (zoneY + zoneHeight);
        case 3:
            return zoneY - y;
        default:
            return 0;
        }
    }

    /** Reads kind, typeId, instanceId, x and y; a player only for kind 1 when players are allowed. */
    private static Unit readUnit(Message m, boolean players) {
        m.prepare();
        byte kind = m.readCode();
        int typeId = m.readInt();
        int instanceId = m.readInt();
        // Kind 1 makes a Player only when players is true; otherwise every kind, 1 included,
        // becomes an Enemy.
        Unit unit = players && kind == 1 ? new Player(typeId, instanceId)
                : new Enemy(kind, typeId, instanceId);
        // The position follows the ids, so a body of 1, 5, 42, 40, 50 gives a Player of type 5 and
        // instance 42 at (40, 50).
        unit.location.moveTo(m.readInt(), m.readInt());
        return unit;
    }

    public static final void handle114(Message m) {
        GameWorld.registerUnit(readUnit(m, true));
    }

    public static final void handle115(Message m) {
        m.prepare();
        // An unknown id passes null to the removal queue.
        GameWorld.addPendingRemoval(GameWorld.findUnit(m.readInt()));
    }

    public static final void handle134(Message m) {
        m.prepare();
        EffectManager.Layer layer = m.readCode() == 0 ? GameWorld.effects.foreground
                : GameWorld.effects.background;
        layer.items.addElement(new Effect(m.readInt(), m.readInt(), m.readInt()));
    }

    public static final void handle136(Message m) {
        m.prepare();
        GameWorld.pendingEffects.addElement(new Effect(m.readInt(), m.readInt(), m.readInt()));
    }

    /** Moves each known unit; full also sets engaged. */
    public static final void handleSync(Message m, boolean full) {
        m.prepare();
        int count = m.readInt();
        for (int i = 0; i < count; i++) {
            Unit unit = GameWorld.findUnit(m.readInt());
            int x = m.readInt();
            int y = m.readInt();
            // The engaged byte is read even for an unknown id, so the next entry starts at the
            // right position.
            boolean engaged = full && m.readCode() != 0;
            if (unit != null) {
                unit.location.moveTo(x, y);
                if (full) {
                    unit.engaged = engaged;
                }
            }
        }
    }

    public static final void handle187(Message m) {
        m.prepare();
        Unit unit = GameWorld.findUnit(m.readInt());
        if (unit == null) {
            // An id that matches no unit clears the target instead of keeping the old one.
            GameWorld.player.clearTarget();
        } else {
            GameWorld.player.target = unit;
        }
    }

    public static final void handle192(Message m) {
        m.prepare();
        GameWorld.instance.linkUnits(m.readInt(), m.readInt());
    }

    public static final void handle193(Message m) {
        // readUnit has already skipped the header, so life is the int right after x and y. Such
        // units go to the timed list and are not registered.
        Unit unit = readUnit(m, false);
        unit.life = m.readInt();
        GameWorld.timedUnits.addElement(unit);
    }

    public static final void handle194(Message m) {
        m.prepare();
        GameWorld.instance.setAttribute(m.readString(), m.readString());
    }

    public static final void handle195(Message m) {
        m.prepare();
        Unit unit = GameWorld.findUnit(m.readInt());
        int priority = m.readInt();
        if (unit instanceof Player) {
            ((Player) unit).priority = priority;
        }
    }

    public static final void handle336(Message m) {
        m.prepare();
        int code = m.readInt();
        String targets = m.readString();
        String method = m.readString();
        // Fields arrive as code, targets, method and argument, but broadcast takes the argument
        // second.
        GameWorld.broadcast(code, m.readString(), targets, method);
    }
}
