/*
 * Keeps byte grids in a static table keyed by id, each width by height cells of cellSize bytes.
 * Every change (allocate, resize, write, bind, apply) sets changed, and flush posts each changed
 * channel whose state is non-zero to the bus given to init as {id, owner, handle of the byte
 * array}, then clears the flag. init must run before flush. A new channel has state 0, so find(id,
 * false) and flush ignore it until its state is set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** A byte buffer of width x height cells of cellSize bytes, kept by id. */
public class Channel {
    private static Hashtable channels = new Hashtable();
    private static MessageBus bus;
    /**
     * Left at 0 by allocate; only a non-zero value makes the channel visible to find(id, false)
     * and to flush.
     */
    public byte state;
    private int id;
    private int width;
    private int height;
    private int cellSize;
    private int owner;
    private byte[] data;
    private boolean changed;

    public static final void init(MessageBus messageBus) {
        bus = messageBus;
        channels.clear();
    }

    public static final void setup(int id, int width, int height) {
        allocate(id, width, height, 1);
    }

    public static final void allocate(int id, int width, int height, int cellSize) {
        Channel channel = new Channel();
        channel.id = id;
        channel.cellSize = cellSize;
        // Starts empty, so the resize below has nothing to copy and yields a zeroed buffer.
        channel.data = new byte[0];
        channels.put(new Integer(id), channel);
        resize(id, width, height);
    }

    /** Keeps the bytes that still fit. */
    public static final void resize(int id, int width, int height) {
        Channel channel = find(id, true);
        byte[] data = new byte[width * height * channel.cellSize];
        // Copies the leading bytes in order, not row by row: a 2 by 2 buffer {1, 2, 3, 0} resized
        // to 3 by 1 becomes {1, 2, 3}, and a change of width shifts the later rows.
        System.arraycopy(channel.data, 0, data, 0, Math.min(data.length, channel.data.length));
        channel.data = data;
        channel.width = width;
        channel.height = height;
        channel.changed = true;
    }

    public static final void write(int id, byte[] data) {
        writeAt(find(id, true), 0, data, data.length);
    }

    public static final void writeBlock(int id, int x, int y, int size, byte[] data) {
        Channel channel = find(id, true);
        // The offset counts whole cells: for width 2 and cellSize 2, cell (1, 1) starts at (1 * 2
        // + 1) * 2 = 6, so 2 bytes fit in the 8-byte buffer and 3 do not.
        writeAt(channel, (y * channel.width + x) * channel.cellSize, data, size);
    }

    private static void writeAt(Channel channel, int offset, byte[] data, int size) {
        // Copies exactly size bytes; arraycopy throws IndexOutOfBoundsException when data is
        // shorter or the range runs past the buffer's end.
        System.arraycopy(data, 0, channel.data, offset, size);
        channel.changed = true;
    }

    /** Answers "width", "height", "cellSize" and "owner" as text, else null. */
    public static final String query(int id, String key) {
        Channel channel = find(id, true);
        if (channel == null) {
            return null;
        }
        int[] values = {channel.width, channel.height, channel.cellSize, channel.owner};
        String[] keys = {"width", "height", "cellSize", "owner"};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return String.valueOf(values[i]);
            }
        }
        return null;
    }

    /** With any false, only a channel whose state is not 0. */
    public static final Channel find(int id, boolean any) {
        Channel channel = (Channel) channels.get(new Integer(id));
        if (channel != null && (any || channel.state != 0)) {
            return channel;
        }
        return null;
    }

    public static final void bind(int id, int owner) {
        Channel channel = find(id, true);
        if (channel != null) {
            channel.owner = owner;
            channel.changed = true;
        }
    }

    /** Stores the values as bytes from the start. */
    public final void apply(int[] values) {
        for (int i = 0; i < values.length; i++) {
            // Keeps only the low 8 bits, so 300 becomes 44; writing {5} over {1, 2, 3} gives {5,
            // 2, 3}.
            data[i] = (byte) values[i];
        }
        changed = true;
    }

    public static final void clearAll() {
        channels.clear();
    }

    /** Posts each channel changed since the last flush whose state is not 0. */
    public static final void flush() {
        Enumeration e = channels.elements();
        while (e.hasMoreElements()) {
            Channel channel = (Channel) e.nextElement();
            if (channel.changed && channel.state != 0) {
                // The handle comes from the bus registry, so the same array always gets the same
                // handle, while a resize makes a new array and so a new handle.
                bus.post("Channel", new int[]{channel.id, channel.owner, bus.handleOf(channel.data)});
                channel.changed = false;
            }
        }
    }
}
