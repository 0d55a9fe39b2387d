/*
 * Sends queued messages in order as a short type, an int length and the payload, the same framing
 * that Network reads. A message already marked sent is dropped without being written, and the
 * stream is flushed even when nothing was queued.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Outbox {
    public static Vector queue = new Vector();

    public static final void flush(DataOutputStream out) throws IOException {
        while (!queue.isEmpty()) {
            Message message = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
            if (!message.sent) {
                out.writeShort(message.type);
                out.writeInt(message.payload.length);
                out.write(message.payload);
                message.sent = true;
            }
        }
        out.flush();
    }
}
