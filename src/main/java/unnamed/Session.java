/*
 * receive skips the header and keeps the string as id; close clears it and, when quit is set,
 * switches the app to STATE_EXIT.
 */
package unnamed;

public class Session {
    public String id;

    public final void receive(Message message) {
        message.prepare();
        id = message.readString();
    }

    public final void close(boolean quit) {
        id = null;
        if (quit) {
            GameApp.state = GameApp.STATE_EXIT;
        }
    }
}
