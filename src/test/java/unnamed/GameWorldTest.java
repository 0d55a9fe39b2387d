/*
 * Drives GameWorld directly, without the game loop. setUp clears the static world, registers a
 * persistent local player and loads level 0 at (24, 24). The tests check unit lookup and removal,
 * links, timed units, effects, the scene, channels, broadcasts, the camera and the handling of
 * framed server messages. All tests share static state, so each relies on setUp to reset it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameWorld.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class GameWorldTest {
    private GameWorld world;
    private PlayerState me;

    @Before
    public void setUp() {
        reset();
        // The timed and removal lists are cleared here too, so an earlier test's leftovers cannot
        // leak in.
        timedUnits.removeAllElements();
        pendingRemovals.removeAllElements();
        world = new GameWorld();
        objectRegistry = world.messageBus.registry;
        me = new PlayerState(0, 0);
        me.persistent = true;
        player = me;
        registerUnit(me);
        GameApp.saveMode = 0;
        load(0, 24, 24);
    }

    private void load(int level, int x, int y) {
        // Each load goes through requestLevel and then startLevel with a new LevelLoader, in the
        // same order GameApp uses.
        world.requestLevel(level, 0, x, y);
        levelLoader = new LevelLoader();
        startLevel();
    }

    private static Enemy enemy(int kind, int typeId, int id, int x, int y) {
        Enemy enemy = new Enemy((byte) kind, typeId, id);
        enemy.location.moveTo(x, y);
        registerUnit(enemy);
        return enemy;
    }

    private int[] lastEvent(String name) {
        // Reads the newest bus event, shaped {name, int[] args}, and checks its name before
        // returning the args.
        Object[] event = (Object[]) world.messageBus.events.lastElement();
        assertEquals(name, event[0]);
        return (int[]) event[1];
    }

    @Test
    public void changingLevelKeepsPersistentPlayersAndDropsTransientUnits() {
        assertEquals("Courtyard", world.getLevelName());
        registerUnit(new Player(2, 2));
        enemy(3, 5, 10, 0, 0);
        me.target = enemy(5, 1 << 12, 11, 0, 0);
        me.engaged = true;
        load(1, 40, 20);
        assertEquals("Cellar", world.getLevelName());
        assertNull(findUnit(2));
        assertNull(findUnit(10));
        // Four units were registered and ids 2 and 10 are gone, so the two left are the persistent
        // player and enemy 11.
        assertEquals(2, units.size());
        assertArrayEquals(new int[]{1, 40, 1}, new int[]{world.getCurrentLevelId(), me.location.x, me.location.mapId});
        assertNull(me.target);
        assertFalse(me.engaged);
        // Level 9 does not load, so the test expects level 1 to stay current and the world to
        // report that it is not ready.
        load(9, 0, 0);
        assertEquals(1, world.getCurrentLevelId());
        assertFalse(world.isReady());
    }

    @Test
    public void unitsAreFoundByIdAndByKindAndType() {
        Enemy first = enemy(2, 7, 20, 0, 0);
        // With two units of kind 2 and type 7, the lookup by kind and type returns the one
        // registered last.
        assertSame(enemy(2, 7, 21, 0, 0), getUnitAt((byte) 2, 7));
        assertSame(first, getUnitById(20));
        assertSame(me, getPlayerById(0));
        assertEquals(1, world.getPlayers().size());
        assertEquals(3, world.getUnits().size());
    }

    @Test
    public void removalWaitsForEngagedUnitsAndMovesTheTypeEntry() {
        Enemy a = enemy(2, 7, 20, 0, 0);
        Enemy b = enemy(3, 9, 21, 0, 0);
        Enemy c = enemy(3, 9, 22, 0, 0);
        registerUnit(new Player(4, 30));
        a.engaged = true;
        world.queueRemoval(a);
        queueRemovalById(30);
        // The engaged unit survives the flush, while the unengaged player is removed at once.
        flushPendingRemovals();
        assertSame(a, findUnit(20));
        assertNull(findUnit(30));
        a.engaged = false;
        // With engaged cleared, the next update completes the removal and the unit is no longer
        // alive.
        world.update();
        assertNull(getUnitByType(2, 7));
        assertFalse(a.alive);
        queueRemovalById(22);
        flushPendingRemovals();
        // Removing c leaves b, the other unit of kind 3 and type 9, as the entry for that type.
        assertSame(b, getUnitByType(3, 9));
        me.target = b;
        world.removeUnitById(3, 21, false);
        assertNull(getUnitByType(3, 9));
        assertNull(me.target);
    }

    @Test
    public void linksDistancesAndNodesFollowUnits() {
        Enemy boat = enemy(2, 7, 40, 54, 64);
        // Both detachPlayer and removing the container are expected to leave the player, id 0,
        // without a container.
        world.linkUnits(40, 0);
        world.detachPlayer();
        assertNull(me.container);
        world.linkUnits(40, 0);
        removeUnit(boat, false, false);
        assertNull(me.container);

        assertEquals(-1, world.getTargetDistance());
        Enemy enemy = enemy(2, 7, 41, 54, 64);
        me.target = enemy;
        // From the player at (24, 24) to (54, 64) dx is 30 and dy 40, so the distance is 50;
        // without a target it was -1.
        assertEquals(50, world.getTargetDistance());
        assertEquals(-1, world.getDistance(enemy, null));
        assertFalse(world.hasEngagedTarget());
        enemy.engaged = true;
        assertTrue(world.hasEngagedTarget());

        // One node is found by kind and type, the other is given the unit; after update both
        // follow it to (30, 40).
        GameObject byKey = world.createNode(2, 7, 0);
        GameObject byUnit = world.createNode(enemy, 0);
        enemy.location.moveTo(30, 40);
        world.update();
        assertArrayEquals(new int[]{30, 40}, new int[]{byKey.x, byUnit.y});
        boat.dispose();
        // A disposed unit is not alive, so GameObject.create returns null.
        assertNull(world.createNode(boat, 0));
    }

    @Test
    public void updateSortsPlayersEveryTenthFrameAndEndsTimedThings() {
        Enemy enemy = enemy(2, 1, 40, 0, 0);
        Player first = new Player(5, 50);
        first.priority = 3;
        registerUnit(first);
        Enemy timed = new Enemy((byte) 2, 1, 60);
        timed.life = 2;
        timedUnits.addElement(timed);
        effects.foreground.items.addElement(new Effect(0, 0, 1));
        effects.background.items.addElement(new Effect(0, 0, 2));
        GameApp.frameCount = 1;
        // At frame 1 the unit order is kept; the foreground effect with life 1 ends, while the
        // background effect and the timed unit, both at life 2, each have one left.
        world.update();
        assertSame(me, units.elementAt(0));
        assertArrayEquals(new int[]{1, 0, 1}, new int[]{timedUnits.size(),
                world.getForegroundEffectCount(), world.getBackgroundEffectCount()});
        GameApp.frameCount = 10;
        world.update();
        // At frame 10 the units are reordered with first, of priority 3, at the front; the timed
        // unit reaches 0, is no longer alive and leaves the list.
        assertArrayEquals(new Object[]{first, enemy, me}, units.toArray());
        assertFalse(timed.alive);
        assertArrayEquals(new int[]{0, 0}, new int[]{timedUnits.size(), world.getBackgroundEffectCount()});
    }

    @Test
    public void sceneSettingsAndMoves() {
        world.setShowGrid(true);
        // Turning the grid on only marks the scene for a rebuild.
        assertTrue(scene.dirty);
        world.setBaseLayer(0x123456);
        assertEquals(0x123456, Scene.layers[0]);
        cameraX = 7;
        world.update();
        assertEquals(7, world.getSceneOffset()[0]);

        // Expected results of resolveMove: a free downward move of 4 stays 4, a downward move of
        // 12 from y 70 is cut to 9, a move right from x 319 gets 0, and direction 4 moves nothing.
        assertEquals(4, resolveMove(232, 232, 0, 0, 3, 4, 232, 232));
        assertEquals(9, resolveMove(100, 70, 0, 0, 3, 12, 100, 70));
        assertEquals(0, resolveMove(20, 200, -18, 0, 0, 4, 7, 200));
        assertEquals(0, resolveMove(319, 200, 0, 0, 1, 4, 300, 200));
        assertEquals(0, resolveMove(200, 200, 0, 0, 4, 4, 200, 200));
    }

    @Test
    public void channelsKeepTheirBytesAndFlushChangesToTheBus() {
        world.setupChannel(1, 2, 2);
        // Channel 1 holds 2 by 2 bytes, so 3 bytes fit and return 1, while 5 do not and return -1.
        assertEquals(1, world.writeChannel(1, new byte[]{1, 2, 3}));
        assertEquals(-1, world.writeChannel(1, new byte[5]));
        world.allocateChannel(2, 2, 2, 2);
        // Channel 2 has 2-byte cells, and cell (1, 1) starts at byte 6 of 8, so 2 bytes fit and 3
        // do not.
        assertEquals(1, world.writeChannelBlock(2, 1, 1, 2, new byte[2]));
        assertEquals(-1, world.writeChannelBlock(2, 1, 1, 3, new byte[3]));
        // Resizing to 3 by 1 keeps the first 3 bytes, {1, 2, 3}.
        world.resizeChannel(1, 3, 1);
        assertEquals("3", world.queryChannel(1, "width"));
        assertNull(world.queryChannel(1, "depth"));
        assertEquals(-1, world.getChannelState(9));
        // Only channel 1 gets a non-zero state, so channel 2 is never posted.
        world.setChannelState(1, 1);
        world.bindUnit(enemy(2, 1, 40, 0, 0));
        world.applyChannel(Channel.find(1, false), new int[]{5});
        world.update();
        world.update();
        // A single event after two updates shows that the first post cleared the changed flag.
        assertEquals(1, world.messageBus.events.size());
        int[] args = lastEvent("Channel");
        // The args are id 1, the bound unit's id 40 and a handle that resolves to the bytes {5, 2,
        // 3}.
        assertArrayEquals(new int[]{1, 40}, new int[]{args[0], args[1]});
        assertArrayEquals(new byte[]{5, 2, 3}, (byte[]) objectRegistry.lookup(new Integer(args[2])));
        world.clearChannels();
        assertNull(world.queryChannel(1, "width"));
    }

    @Test
    public void broadcastCommandsAndRandomPoints() {
        assertTrue(world.isReady());
        broadcast(7, "go", "nobody,game_world", "onCall");
        // The event's second argument is expected to be a handle that the world recognises, unlike
        // 99.
        assertTrue(world.hasObject(lastEvent("onCall")[1]));
        assertFalse(world.hasObject(99));
        world.sendCommand(3, null);
        int[] args = lastEvent("GameCommand");
        assertSame(world, objectRegistry.lookup(new Integer(args[0])));
        // After the world's own handle comes code 3, and the null argument becomes handle 0.
        assertArrayEquals(new int[]{3, 0}, new int[]{args[1], args[2]});

        int[] points = world.randomPoints(100, 200, 5, 10, 20);
        for (int i = 0; i < 40; i++) {
            // Twenty x, y pairs: every x lies from 105 to 110 and every y from 205 to 210.
            assertEquals(107.5 + i % 2 * 100, points[i], 2.5);
        }
    }

    @Test
    public void cameraIsClampedOrCentredAndResetClearsTheWorld() {
        GameApp.screenWidth = 100;
        GameApp.screenHeight = 100;
        me.location.moveTo(300, 340);
        clampCamera();
        // With a 100 by 100 screen and the player at (300, 340), the camera is expected at (220,
        // 252), short of the centred (250, 290).
        assertArrayEquals(new int[]{220, 252}, new int[]{cameraX, cameraY});
        GameApp.screenWidth = 176;
        GameApp.screenHeight = 176;
        load(1, 40, 20);
        clampCamera();
        // With a 176 by 176 screen on level 1, both expected offsets are negative.
        assertArrayEquals(new int[]{-24, -40}, new int[]{cameraX, cameraY});
        reset();
        assertEquals(0, units.size());
        // After reset the unit list is empty and the current level id reads -1.
        assertEquals(-1, world.getCurrentLevelId());
    }

    /**
     * Writes one frame the way Network reads it: a short type, an int body length, then a body
     * that starts with a 2-byte zero header. Strings use writeUTF's 2-byte length, which matches
     * Message.readString for ASCII, a Byte takes one byte and any other value four.
     */
    private static void message(DataOutputStream out, int type, Object... body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(0);
        for (Object value : body) {
            if (value instanceof String) {
                data.writeUTF((String) value);
            } else if (value instanceof Byte) {
                data.writeByte((Byte) value);
            } else {
                data.writeInt((Integer) value);
            }
        }
        out.writeShort(type);
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }

    @Test
    public void serverMessagesDriveTheWorldAndQueuedMessagesAreSent() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream in = new DataOutputStream(stream);
        byte one = 1;
        // Body of message 114: kind 1, type 5, instance 42 at (40, 50), which readUnit turns into
        // a Player.
        message(in, 114, one, 5, 42, 40, 50);
        message(in, 114, (byte) 3, 7, 43, 60, 70);
        message(in, 186, 1, 42, 80, 90);
        // Sync bodies start with a count; this one also carries an engaged byte for each unit.
        message(in, 297, 1, 43, 11, 12, one);
        message(in, 187, 43);
        message(in, 192, 43, 42);
        message(in, 193, (byte) 4, 1, 44, 5, 5, 3);
        message(in, 194, "mood", "calm");
        message(in, 195, 42, 9);
        message(in, 134, (byte) 0, 1, 2, 3);
        message(in, 134, one, 1, 2, 3);
        message(in, 136, 1, 2, 3);
        message(in, 115, 42);
        message(in, 189, "S-1");
        // Type -1 is written as 0xFFFF and read back as -1.
        message(in, -1, one, "bad move");
        message(in, 104, one);
        message(in, 336, 7, "game_world", "onCall", "go");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Network network = new Network(new DataInputStream(new ByteArrayInputStream(stream.toByteArray())),
                new DataOutputStream(sent));
        GameApp.network = network;
        GameApp.session = new Session();
        // The reader thread fills the inbox on its own schedule, so this polls until the final 336
        // broadcast has put an event on the bus, giving up after 100 tries.
        for (int tries = 0; world.messageBus.events.isEmpty() && tries < 100; tries++) {
            while (network.receive()) {
                world.processCommand();
            }
            Thread.sleep(10);
        }

        Player remote = getPlayerById(42);
        Enemy enemy = getUnitById(43);
        assertArrayEquals(new int[]{80, 90, 11, 12, 9}, new int[]{remote.location.x,
                remote.location.y, enemy.location.x, enemy.location.y, remote.priority});
        assertTrue(enemy.engaged);
        assertSame(enemy, me.target);
        // Message 192 put the remote player inside the enemy.
        assertSame(enemy, remote.container);
        assertEquals(3, ((Unit) timedUnits.elementAt(0)).life);
        assertEquals("calm", world.getAttribute("mood"));
        world.removeAttribute("mood");
        assertNull(world.getAttribute("mood"));
        assertArrayEquals(new int[]{1, 1, 1}, new int[]{world.getForegroundEffectCount(),
                world.getBackgroundEffectCount(), pendingEffects.size()});
        // Message 115 only queues the removal, so the remote player was still found above.
        assertSame(remote, pendingRemovals.elementAt(0));
        lastEvent("onCall");
        assertEquals("S-1", GameApp.session.id);
        // Setting lastMessage directly feeds processCommand a 190 message that has only its
        // header.
        network.lastMessage = new Message(190, new byte[2]);
        world.processCommand();
        assertNull(GameApp.session.id);
        assertEquals(GameApp.STATE_EXIT, GameApp.state);

        queueMessage(new Message(300, new byte[]{0, 0, 1}));
        network.receive();
        // Type 300 is 1, 44 as a short, followed by the length 0, 0, 0, 3 and the three payload
        // bytes; the earlier receive calls wrote nothing.
        assertArrayEquals(new byte[]{1, 44, 0, 0, 0, 3, 0, 0, 1}, sent.toByteArray());
        // Cleared so that later tests do not see this network.
        GameApp.network = null;
    }
}
