/*
 * Starts the game. startApp builds the world and its canvas, registers the persistent local
 * player, connects to the server named by the game.server property when it is set, queues level 0
 * and starts the loop thread. Each pass of run loads a level when state is STATE_LOAD, hands
 * received messages to the listener, updates, clamps the camera and repaints, then sleeps 50 ms.
 * Setting state to STATE_EXIT, whether from destroyApp or elsewhere, ends the loop at its next
 * check, and the app then destroys itself.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The program's start: creates the world and the player, then runs the game loop. */
public class GameApp extends MIDlet implements Runnable {
    public static final int STATE_LOAD = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_EXIT = 2;
    public static int state;
    public static int saveMode = 1;
    public static int frameCount;
    public static int screenWidth;
    public static int screenHeight;
    public static Network network;
    public static Session session;
    private GameListener listener;
    private Canvas canvas;

    public void startApp() {
        GameWorld world = new GameWorld();
        listener = world;
        canvas = new Canvas() {
            protected void paint(Graphics g) {
                // A failing render is printed, so the paint callback never throws.
                try {
                    listener.render(g, GameWorld.cameraX, GameWorld.cameraY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Display.getDisplay(this).setCurrent(canvas);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        GameWorld.objectRegistry = world.messageBus.registry;
        GameWorld.player = new PlayerState(0, 0);
        GameWorld.player.persistent = true;
        GameWorld.registerUnit(GameWorld.player);
        session = new Session();
        String server = System.getProperty("game.server");
        // Without the property the game runs offline and network stays null, which the loop checks
        // before receiving; a failed connection also leaves it null.
        if (server != null) {
            try {
                StreamConnection connection = (StreamConnection) Connector.open(server);
                network = new Network(connection.openDataInputStream(),
                        connection.openDataOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GameWorld.setPendingLevel(0, 0, 24, 24);
        state = STATE_LOAD;
        new Thread(this).start();
    }

    public void run() {
        while (state != STATE_EXIT) {
            // Runs on every pass whose state is STATE_LOAD, so setting the state back reloads with
            // whatever level was requested since; a new LevelLoader is made each time.
            if (state == STATE_LOAD) {
                GameWorld.levelLoader = new LevelLoader();
                GameWorld.startLevel();
                state = STATE_PLAY;
            }
            frameCount++;
            // Each received message reaches processCommand before the frame's update, and every
            // receive call also sends whatever Outbox holds.
            while (network != null && network.receive()) {
                listener.processCommand();
            }
            listener.update();
            GameWorld.clampCamera();
            canvas.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        state = STATE_EXIT;
    }
}
