/*
 * A cursor into the payload: reset puts it at 0, prepare puts it at 2 just past the header, and
 * each read advances it. A read past the end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/** A network message: its payload starts with a 2-byte header, then the body. Big-endian. */
public class Message {
    public int type;
    public byte[] payload;
    public boolean sent;
    private int position;

    public Message(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public final void reset() {
        position = 0;
    }

    public final void prepare() {
        position = 2;
    }

    public final short readHeader() {
        return (short) ((readCode() & 0xff) << 8 | readCode() & 0xff);
    }

    public final byte readCode() {
        return payload[position++];
    }

    public final int readInt() {
        // Java evaluates left to right, so the first two bytes form the high half: 0, 0, 1, 44
        // reads as 300.
        return readHeader() << 16 | readHeader() & 0xffff;
    }

    /** A 2-byte length, then that many UTF-8 bytes. */
    public final String readString() {
        int length = readHeader() & 0xffff;
        // Advanced first, so the String below is built from position - length.
        position += length;
        try {
            return new String(payload, position - length, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
