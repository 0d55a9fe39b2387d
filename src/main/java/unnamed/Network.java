/*
 * The constructor starts the reader thread at once, and that thread appends each framed message to
 * inbox until the stream ends or fails. The game loop then calls receive, which first sends
 * everything queued in Outbox and then takes messages oldest first. It returns false once the
 * inbox is empty, so a loop over receive drains it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Reads messages (short type, int length, payload) into an inbox on its own thread. */
public class Network implements Runnable {
    public Message lastMessage;
    private DataInputStream in;
    private DataOutputStream out;
    private Vector inbox = new Vector();

    public Network(DataInputStream in, DataOutputStream out) {
        this.in = in;
        this.out = out;
        new Thread(this).start();
    }

    public void run() {
        try {
            while (true) {
                // readShort is signed, so a type written as -1 comes back as -1.
                int type = in.readShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                inbox.addElement(new Message(type, payload));
            }
        } catch (IOException e) {
            // the server closed the connection
        }
    }

    /** Sends the outbox, then moves the oldest received message into lastMessage. */
    public final boolean receive() {
        try {
            Outbox.flush(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inbox.isEmpty()) {
            return false;
        }
        lastMessage = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return true;
    }
}
