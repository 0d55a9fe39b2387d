/*
 * Holds the shared state of a running game in static fields: the unit list and its two lookup
 * tables, active nodes, pending effects, the current level, the scene, the camera and the player.
 * Units enter through registerUnit and leave through removeUnit, either directly or through the
 * pendingRemovals queue that update drains at the start of each frame. A level change goes through
 * setPendingLevel and then startLevel, which clears level-bound units and builds a new scene. Each
 * frame, update ticks the scene, units, nodes, effects and timed units, and render paints the
 * scene and effects at the camera position kept by clampCamera. Most instance methods are thin
 * calls into Channel, Scene, EventRegistry or the message bus, and processCommand dispatches
 * incoming network messages by type.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores itself in instance, so other code reaches the live world through that
 * field; reset clears it again.
 */
public final class GameWorld implements GameListener {
    public static GameWorld instance;

    public static EffectManager effects;
    public static byte[] saveData = null;
    public static ObjectRegistry objectRegistry;
    public static boolean musicEnabled = false;
    public static boolean sfxEnabled = true;
    /**
     * Per-instance key/value store behind getAttribute, setAttribute and removeAttribute; unlike
     * the other collections it is not static.
     */
    private Hashtable attributes = new Hashtable();
    public MessageBus messageBus;
    /**
     * Nodes made by createNode, keyed by node id; update ticks each of them every frame, and
     * clearTransientUnits and reset empty the map.
     */
    public static Hashtable activeNodes = new Hashtable();
    public static Vector pendingEffects = new Vector();
    /**
     * All registered units, in update order; sortUnitsByPriority reorders the player entries in
     * place.
     */
    public static Vector units = new Vector();
    /**
     * Units queued for removal; flushPendingRemovals removes those whose canRemove holds and keeps
     * the rest for a later frame.
     */
    public static Vector pendingRemovals = new Vector();
    /**
     * Units ticked separately at the end of update and disposed there once their alive flag is
     * false.
     */
    public static Vector timedUnits = new Vector();
    /**
     * Maps GameUtil.key(kind, typeId) to one unit; when several units share a key, only one of
     * them is reachable here.
     */
    public static Hashtable unitsByType = new Hashtable();
    /**
     * Maps the boxed instanceId to its unit, for findUnit and the id-based getters.
     */
    public static Hashtable unitsById = new Hashtable();
    /**
     * Built on first use by getEdgeZone from the current level size, and nulled by startLevel so
     * the next call rebuilds it for the new level.
     */
    public static int[][] edgeZones = null;
    private static final int ZONE_LEFT = 0;
    private static final int ZONE_RIGHT = 1;
    private static final int ZONE_TOP = 2;
    private static final int ZONE_BOTTOM = 3;
    private static final int EDGE_ZONE_MARGIN = 5;
    public static LevelLoader levelLoader;
    public static LevelInfo currentLevel;
    public static int currentLevelId = -1;
    public static Scene scene;
    /**
     * Set by setPendingLevel and read by startLevel.
     */
    public static int pendingLevelIndex;
    public static int pendingDifficulty = -1;
    public static int pendingMode;
    public static int pendingSeed;
    /**
     * Camera origin in level coordinates, computed by clampCamera and passed to the scene for
     * painting and updating.
     */
    public static int cameraX;
    public static int cameraY;
    public static PlayerState player;

    /**
     * Looks up the unit registered under this kind and typeId and builds a node from it; a created
     * node goes into activeNodes so update ticks it, and null is returned when no unit matches.
     */
    public final GameObject createNode(int kind, int typeId, int nodeType) {
        Unit unit = (Unit) unitsByType.get(GameUtil.key(kind, typeId));
        if (unit != null) {
            GameObject node = GameObject.create(unit, nodeType);
            if (node != null) {
                activeNodes.put(new Integer(node.id), node);
            }
            return node;
        }
        return null;
    }

    public final void applyChannel(Channel channel, int[] data) {
        channel.apply(data);
    }

    public final GameObject createNode(Unit unit, int nodeType) {
        if (unit != null) {
            GameObject node = GameObject.create(unit, nodeType);
            if (node != null) {
                activeNodes.put(new Integer(node.id), node);
            }
            return node;
        }
        return null;
    }

    /**
     * Marking the scene dirty lets it redraw with the new grid setting; with no scene, only the
     * static flag changes.
     */
    public final void setShowGrid(boolean enabled) {
        Scene.showGrid = enabled;
        if (scene != null) {
            scene.dirty = true;
        }
    }

    public final void setAppState(int state) {
        GameApp.state = state;
    }

    public final void postToScene(Message message) {
        // Reset and then prepare ready the message before Scene.post hands it on; queueMessage
        // uses the same order.
        message.reset();
        message.prepare();
        Scene.post(message);
    }

    public final void setShowOverlay(boolean enabled) {
        Scene.showOverlay = enabled;
    }

    public final void setBaseLayer(int layer) {
        // Slot 0 of Scene.layers is the base layer; refresh lets a live scene pick up the change.
        Scene.layers[0] = layer;
        if (scene != null) {
            scene.refresh();
        }
    }

    /** Returns all units of kind 1 (players). */
    public final Vector getPlayers() {
        // A new Vector is built on each call, so adding to or removing from it leaves units
        // unchanged.
        Vector players = new Vector();
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.kind == 1) {
                players.addElement(unit);
            }
        }
        return players;
    }

    public final int getTargetDistance() {
        // Needs player to be set; -1 marks the no-target case, since Math.abs makes any real
        // distance non-negative.
        if (player.target == null) {
            return -1;
        }
        return Math.abs(GameUtil.distance(player.location.x, player.location.y,
                player.target.location.x, player.target.location.y));
    }

    public final void requestLevel(int levelIndex, int difficulty, int mode,
            int seed) {
        setPendingLevel(levelIndex, difficulty, mode, seed);
    }

    public final void linkUnits(int id, int otherId) {
        // Both ids go through unitsById; if either is missing, nothing is linked.
        Unit unit = findUnit(id);
        Unit other = findUnit(otherId);
        if (unit != null && other != null) {
            unit.link(other);
        }
    }

    public final void detachPlayer() {
        // Only a player inside a container is detached; otherwise this does nothing.
        Unit container = player.container;
        if (container != null) {
            container.detach(player);
        }
    }

    public final boolean hasEngagedTarget() {
        if (player.target != null && player.target.engaged) {
            return true;
        }
        return false;
    }

    public final Vector getUnits() {
        return units;
    }

    public final int getCurrentLevelId() {
        // Returns -1 when no level is loaded, the same as the initial value of currentLevelId.
        if (currentLevel != null) {
            return currentLevel.id;
        }
        return -1;
    }

    public final void bindUnit(Unit unit) {
        Channel.bind(unit.typeId, unit.instanceId);
    }

    public final void queueRemoval(Unit unit) {
        addPendingRemoval(unit);
    }

    /** Returns the level name without anything after a '|' separator. */
    public final String getLevelName() {
        String name;
        if (currentLevel != null) {
            name = currentLevel.name;
            // For a name such as "Cave|2" the separator is at index 4 and the result is "Cave"; a
            // name without '|' is returned whole.
            int separator = name.indexOf('|');
            if (separator >= 0) {
                name = name.substring(0, separator);
            }
        } else {
            // An empty string, not null, is returned when no level is loaded.
            name = "";
        }
        return name;
    }

    public final int getForegroundEffectCount() {
        // Returns 0 both when no effect manager exists and when the foreground list has not been
        // created.
        if (effects != null) {
            Vector items = effects.foreground.items;
            if (items == null) {
                return 0;
            }
            return items.size();
        }
        return 0;
    }

    public final int getBackgroundEffectCount() {
        if (effects != null) {
            Vector items = effects.background.items;
            if (items == null) {
                return 0;
            }
            return items.size();
        }
        return 0;
    }

    public final int getDistance(Unit unit, Unit other) {
        // Returns -1 when either unit is null; otherwise the absolute distance, as in
        // getTargetDistance.
        if (unit != null && other != null) {
            return Math.abs(GameUtil.distance(unit.location.x, unit.location.y,
                    other.location.x, other.location.y));
        }
        return -1;
    }

    public final void removeUnitById(int type, int id, boolean release) {
        // The unit is found by id alone; with immediate false, its unitsByType entry is dropped
        // even if another unit shares its kind and typeId.
        removeUnit(findUnit(id), release, false);
    }

    public final void setMusicEnabled(boolean enabled) {
        GameWorld.musicEnabled = enabled;
    }

    public final void setSfxEnabled(boolean enabled) {
        GameWorld.sfxEnabled = enabled;
    }

    public final int[] getSceneOffset() {
        int[] offset;
        if (scene != null) {
            offset = scene.getOffset();
        } else {
            // A new {0, 0} array is returned while no scene exists.
            offset = new int[]{0, 0};
        }
        return offset;
    }

    public final boolean hasObject(int id) {
        // Needs objectRegistry to be set; reset nulls it.
        if (objectRegistry.lookup(new Integer(id)) != null) {
            return true;
        }
        return false;
    }

    public final int writeChannelBlock(int channelId, int x, int y, int size,
            byte[] data) {
        // Any exception from the write becomes -1 and success becomes 1; writeChannel follows the
        // same convention.
        try {
            Channel.writeBlock(channelId, x, y, size, data);
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    public final void allocateChannel(int channelId, int x, int y, int size) {
        Channel.allocate(channelId, x, y, size);
    }

    public final void resizeChannel(int channelId, int x, int y) {
        Channel.resize(channelId, x, y);
    }

    public final int writeChannel(int channelId, byte[] data) {
        try {
            Channel.write(channelId, data);
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    public final void setupChannel(int channelId, int x, int y) {
        Channel.setup(channelId, x, y);
    }

    public final String queryChannel(int channelId, String key) {
        return Channel.query(channelId, key);
    }

    public final void setChannelState(int channelId, int state) {
        // A channel that is not found is ignored here; getChannelState passes the same true flag
        // to Channel.find.
        Channel channel = Channel.find(channelId, true);
        if (channel != null) {
            // The cast keeps the low 8 bits, so a state of 300 is stored as 44, and 200 reads back
            // as -56.
            channel.state = (byte) state;
        }
    }

    public final int getChannelState(int channelId) {
        Channel channel = Channel.find(channelId, true);
        if (channel != null) {
            // Returns -1 when the channel is not found.
            return channel.state;
        }
        return -1;
    }

    public final void clearChannels() {
        Channel.clearAll();
    }

    /** Invokes the method on every registry entry named in the separated target list. */
    public static final Object broadcast(int code, Object argument,
            String targets, String method) {
        // GameUtil.split turns the target string into names for the array overload.
        return broadcast(code, argument, GameUtil.split(targets), method);
    }

    public static final Object broadcast(int code, Object argument,
            String[] targets, String method) {
        // Each target whose registry is found gets the method called with the boxed code and the
        // argument; unknown targets are skipped, and the result is always null.
        for (String target : targets) {
            EventRegistry registry = EventRegistry.get(target);
            if (registry != null) {
                registry.invoke(method, new Object[]{new Integer(code), argument});
            }
        }
        return null;
    }

    /** Returns count random points as x,y pairs offset from the origin. */
    public final int[] randomPoints(int originX, int originY, int min, int max,
            int count) {
        // Points are interleaved: point i takes indices 2i and 2i+1, so a count of 3 gives an
        // array of 6. Each coordinate is the origin plus min plus GameUtil.random(0, max - min),
        // drawn separately for x and y.
        int[] points = new int[count * 2];
        int range = max - min;
        for (int i = 0; i < count; i++) {
            points[i << 1] = GameUtil.random(0, range) + min + originX;
            points[(i << 1) + 1] = GameUtil.random(0, range) + min + originY;
        }
        return points;
    }

    public final boolean isReady() {
        // True only once the event registry reports ready and both the scene and the player exist.
        if (EventRegistry.isReady(true) && scene != null && player != null) {
            return true;
        }
        return false;
    }

    /**
     * Locks this world and then the bus, packs the handle of this world, the command and the
     * handle of the argument into a three-int array, and posts it under "GameCommand".
     */
    public final synchronized void sendCommand(int command, Object argument) {
        synchronized (messageBus) {
            int[] args = new int[3];
            args[0] = messageBus.handleOf(this);
            args[1] = command;
            args[2] = messageBus.handleOf(argument);
            messageBus.post("GameCommand", args);
        }
    }

    public final Object getAttribute(String key) {
        return attributes.get(key);
    }

    public final void removeAttribute(String key) {
        attributes.remove(key);
    }

    public final void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Builds all four zones on first use from currentLevel, so a level must be loaded at that
     * point; any zone index outside 0..3 returns null.
     */
    private static final int[] getEdgeZone(int zone) {
        int[] zoneData = null;
        if (edgeZones == null) {
            edgeZones = new int[4][];
            // Each zone is first written as start x, start y, end x and end y, placed from the
            // margin and the level edges.
            edgeZones[ZONE_LEFT] = new int[]{
                    -EDGE_ZONE_MARGIN,
                    -EDGE_ZONE_MARGIN, EDGE_ZONE_MARGIN, EDGE_ZONE_MARGIN
            };
            edgeZones[ZONE_TOP] = new int[]{
                    -EDGE_ZONE_MARGIN, -EDGE_ZONE_MARGIN, 0, EDGE_ZONE_MARGIN
            };
            edgeZones[ZONE_RIGHT] = new int[]{
                    currentLevel.width - 1,
                    -EDGE_ZONE_MARGIN, EDGE_ZONE_MARGIN, EDGE_ZONE_MARGIN
            };
            edgeZones[ZONE_BOTTOM] = new int[]{
                    -EDGE_ZONE_MARGIN,
                    currentLevel.height - 1, EDGE_ZONE_MARGIN, 0
            };

            // convert the end coordinates into width and height
            for (int i = 0; i < edgeZones.length; ++i) {
                // For the top zone {-5, -5, 0, 5} this gives {-5, -5, 5, 10}: a width of 0 - (-5)
                // = 5 and a height of 5 - (-5) = 10.
                edgeZones[i][2] = edgeZones[i][2] - edgeZones[i][0];
                edgeZones[i][3] = edgeZones[i][3] - edgeZones[i][1];
            }

        }

        // The zone indices are the direction values that resolveMove passes in.
        switch (zone) {
        case ZONE_LEFT:
        case ZONE_RIGHT:
        case ZONE_TOP:
        case ZONE_BOTTOM:
            zoneData = edgeZones[zone];
            break;
        default:
            break;
        }

        return zoneData;
    }

    public static final void clearTransientUnits() {
        // Removals are collected first and applied afterwards, so removeUnit never shrinks units
        // while this loop walks it.
        Vector removals = new Vector();

        for (int i = 0; i < units.size(); ++i) {
            Unit unit = (Unit) units.elementAt(i);
            byte kind = unit.kind;
            int typeId = unit.typeId;
            // A persistent player stays registered and is flagged as transferred; any other player
            // unit is removed.
            if (kind == 1) {
                Player player = (Player) unit;
                if (player.persistent) {
                    player.transferred = true;

                    continue;
                }

                removals.addElement(unit);
                continue;
            }

            // Units of kind 3 or 5 are removed only when the bits above the low 12 of their typeId
            // equal the current level id; a typeId of 0x2005 gives level 2. startLevel calls this
            // before loading the next level, so currentLevel is still the outgoing one.
            if ((kind == 3 || kind == 5) &&
                    currentLevel != null &&
                    currentLevel.id == typeId >> 12) {
                removals.addElement(unit);
            }
        }

        for (int i = 0; i < removals.size(); ++i) {
            // Release and immediate are both false, so a shared unitsByType entry is dropped
            // rather than handed to another unit.
            removeUnit((Unit) removals.elementAt(i), false, false);
        }

        pendingEffects.removeAllElements();
        activeNodes.clear();
        // Player must be set here, since it is used without a null check.
        player.clearTarget();
    }

    /**
     * Casts the unitsByType entry, so a unit of another class under that key throws
     * ClassCastException.
     */
    public static final Enemy getUnitAt(byte kind, int typeId) {
        return (Enemy) getUnitByType(kind, typeId);
    }

    public static final Enemy getUnitById(int id) {
        return (Enemy) findUnit(id);
    }

    public static final Player getPlayerById(int id) {
        return (Player) findUnit(id);
    }

    public static final void queueRemovalById(int id) {
        Unit unit = findUnit(id);
        if (unit != null) {
            addPendingRemoval(unit);
        }
    }

    public static final Unit getUnitByType(int kind, int typeId) {
        return (Unit) unitsByType.get(GameUtil.key(kind, typeId));
    }

    public static final Unit findUnit(int id) {
        return (Unit) unitsById.get(new Integer(id));
    }

    public static final void addPendingRemoval(Unit unit) {
        // Null is ignored, so a failed lookup can be passed straight in.
        if (unit == null) {
            return;
        }

        pendingRemovals.addElement(unit);
    }

    public static final void removeUnit(Unit unit, boolean release,
            boolean immediate) {
        // Removal runs in this order: detach from the container, run onRemove, fix the lookup
        // tables, drop the unit from units, clear the player's target if it pointed here, and
        // dispose last.
        if (unit == null) {
            return;
        }

        if (unit.container != null) {
            unit.container.detach(unit);
        }

        unit.onRemove();
        boolean removeTypeEntry = true;

        // The type entry moves to another unit still in the list that shares the removed
        // unit's kind and typeId, if there is one. The unit being removed is skipped in this scan.
        if (immediate) {
            int size = units.size();
            for (int i = 0; i < size && removeTypeEntry; ++i) {
                Unit other = (Unit) units.elementAt(i);
                if (other != unit && other.kind == unit.kind && other.typeId == unit.typeId) {
                    unitsByType.put(GameUtil.key(unit.kind, unit.typeId), other);
                    removeTypeEntry = false;
                }
            }

            if (removeTypeEntry) {
                unitsByType.remove(GameUtil.key(unit.kind, unit.typeId));
            }
        } else {
            // Without immediate, the type entry is removed outright, even if another unit with the
            // same key remains.
            unitsByType.remove(GameUtil.key(unit.kind, unit.typeId));
        }

        units.removeElement(unit);
        unitsById.remove(new Integer(unit.instanceId));

        // Player must be set here; clearing the target keeps player.target from pointing at a
        // disposed unit.
        if (player.target == unit) {
            player.clearTarget();
        }

        unit.dispose();
    }

    public static final void sortUnitsByPriority() {
        Player player1 = null;
        Player player2 = null;

        // Compares each player slot with every later player slot and swaps when the later one has
        // a higher priority, which moves higher priorities toward the front; non-player entries
        // keep their positions. update runs this every tenth frame.
        for (int i = 0; i < units.size() - 1; ++i) {
            Unit slot = (Unit) units.elementAt(i);
            if (slot.kind != 1) {
                continue;
            }

            player1 = (Player) slot;

            for (int j = i + 1; j < units.size(); ++j) {
                Unit unit = (Unit) units.elementAt(j);
                if (unit.kind == 1) {
                    player2 = (Player) unit;
                    if (player2.priority > player1.priority) {
                        units.setElementAt(player2, i);
                        units.setElementAt(player1, j);
                        player1 = player2;
                    }
                }
            }
        }
    }

    public static final void flushPendingRemovals() {
        // A unit whose canRemove is false stays queued for a later call.
        int count = pendingRemovals.size();
        Vector remaining = new Vector();
        Vector removable = new Vector();

        for (int i = 0; i < count; ++i) {
            Unit unit = (Unit) pendingRemovals.elementAt(i);
            if (unit.canRemove()) {
                removable.addElement(unit);

                continue;
            }

            remaining.addElement(unit);
        }

        count = removable.size();
        for (int i = 0; i < count; ++i) {
            // Immediate is true here, so a shared unitsByType entry moves to a remaining unit with
            // the same kind and typeId.
            removeUnit((Unit) removable.elementAt(i), false, true);
        }

        // The queue is replaced by a new Vector that holds only the units that were not ready.
        pendingRemovals = remaining;
    }

    /**
     * A later unit with the same kind and typeId replaces the earlier one in unitsByType.
     * unitsById is keyed by instanceId.
     */
    public static final void registerUnit(Unit unit) {
        // A unit's position in units decides when it is updated each frame.
        units.addElement(unit);
        unitsByType.put(GameUtil.key(unit.kind, unit.typeId), unit);
        unitsById.put(new Integer(unit.instanceId), unit);
    }

    public static final void queueMessage(Message message) {
        // Unlike postToScene, this also clears sent before appending to Outbox.queue.
        message.reset();
        message.prepare();
        message.sent = false;
        Outbox.queue.addElement(message);
    }

    public static final void startLevel() {
        // Any exception is caught and printed, and scene keeps whatever was assigned before the
        // exception.
        try {
            // Scene is nulled first, so update and render skip the scene while the level is
            // rebuilt.
            scene = null;
            clearTransientUnits();
            if (GameApp.saveMode == 1) {
                Autosave.run();
            }

            // Only the low 4 bits of pendingLevelIndex select the level, so 18 loads level 2.
            currentLevel = levelLoader.load(pendingLevelIndex & 0xf);
            scene = new Scene(currentLevel);
            // The loader is dropped after one load, so a new one must be assigned before the next
            // startLevel; currentLevel.data is released once the scene has been built from it.
            levelLoader = null;
            currentLevel.data = null;
            player.reset();
            player.location.mapId = currentLevel.id;
            player.location.entryId = pendingDifficulty;
            player.clearTarget();
            // The player is reset and placed on the new map: the map id, then pendingDifficulty as
            // the entry id, then moveTo with pendingMode and pendingSeed.
            player.location.moveTo(pendingMode, pendingSeed);
            // Dropping the cached zones makes getEdgeZone rebuild them from the new level size.
            edgeZones = null;
            effects.state = 1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static final void setPendingLevel(int levelIndex, int difficulty,
            int mode, int seed) {
        pendingLevelIndex = levelIndex;
        pendingDifficulty = difficulty;
        pendingMode = mode;
        pendingSeed = seed;
    }

    public static final void reset() {
        // Nulls the level, scene, player and registry, empties the unit tables, node map, effect
        // list and GameUtil.cache, and clears instance; a new GameWorld sets instance again.
        objectRegistry = null;
        levelLoader = null;
        currentLevelId = -1;
        currentLevel = null;
        scene = null;
        player = null;
        unitsByType.clear();
        unitsById.clear();
        units.removeAllElements();
        activeNodes.clear();
        pendingEffects.removeAllElements();
        GameUtil.cache.clear();
        instance = null;
    }

    public static final void clampCamera() {
        if (player != null && currentLevel != null) {
            // The camera is centred on the player, then clamped on each axis to the range from 0
            // to level size minus screen size.
            cameraX = (short) (player.location.x - GameApp.screenWidth / 2);
            cameraY = (short) (player.location.y - GameApp.screenHeight / 2);

            if (cameraX < 0) {
                cameraX = 0;
            }

            if (cameraY < 0) {
                cameraY = 0;
            }

            // The difference is masked and cast to short, so a negative result stays negative: a
            // width of 100 with a screen width of 240 gives -140.
            short maxX = (short) (currentLevel.width - GameApp.screenWidth & 0xffff);
            short maxY = (short) (currentLevel.height - GameApp.screenHeight & 0xffff);

            if (cameraX > maxX) {
                cameraX = maxX;
            }

            if (cameraY > maxY) {
                cameraY = maxY;
            }

            // center levels that are smaller than the screen
            if (maxX < 0) {
                // With maxX at -140 the camera ends at -70, which places the level in the middle
                // of the screen; this overrides the earlier clamps.
                cameraX = (short) (maxX / 2);
            }

            if (maxY < 0) {
                cameraY = (short) (maxY / 2);
            }

        }

    }

    public GameWorld() {
        // Instance is set and the event registry entry is created before the bus is read from it;
        // Channel.init needs that bus, and the effect manager is built last.
        instance = this;
        EventRegistry.register("game_world", (byte) 0, true);

        messageBus =
                EventRegistry.get("game_world").bus;

        Channel.init(messageBus);
        effects = new EffectManager();
        effects.init();
    }

    public final void render(Graphics g, int scrollX, int scrollY)
            throws Exception {
        // Nothing is painted until a scene exists; the scene uses the camera position, while
        // effects use the scroll values passed in.
        if (scene != null) {
            scene.paint(g, cameraX, cameraY);
            effects.paint(g, scrollX, scrollY);
        }

    }

    public final void update() {
        // Queued removals are flushed before anything is ticked, so units removed in the last
        // frame are not updated again.
        flushPendingRemovals();
        // Priority sorting runs only on frames where frameCount is a multiple of 10.
        if (GameApp.frameCount % 10 == 0) {
            sortUnitsByPriority();
        }

        int i;
        Unit unit;

        if (scene != null) {
            scene.update(cameraX, cameraY);
        }

        for (i = 0; i < units.size(); ++i) {
            unit = (Unit) units.elementAt(i);
            unit.update();
        }

        Enumeration enumeration = activeNodes.elements();

        while (enumeration.hasMoreElements()) {
            GameObject node = (GameObject) enumeration.nextElement();
            node.update();
        }

        Effect pendingEffect;

        for (i = 0; i < pendingEffects.size(); ++i) {
            pendingEffect = (Effect) pendingEffects.elementAt(i);
            pendingEffect.update();
        }

        // Stepping i back after removeElementAt keeps the next unit, which has shifted into slot
        // i, from being skipped.
        for (i = 0; i < timedUnits.size(); ++i) {
            unit = (Unit) timedUnits.elementAt(i);
            unit.update();
            if (!unit.alive) {
                unit.dispose();
                timedUnits.removeElementAt(i);
                --i;
            }
        }

        // Channel output is flushed after all units and nodes have run, and the effect manager
        // updates last.
        Channel.flush();
        effects.update();
    }

    public final void processCommand() {
        // Reads the network's last message and dispatches on its type; most types go to GameUtil
        // handlers and return at once.
        Message command = GameApp.network.lastMessage;
        String strMsg;
        switch (command.type) {
        case -1:
            // Type -1 carries an error text, read after the header and code and then printed.
            command.readHeader();
            command.readCode();
            strMsg = command.readString();
            System.out.println("Unhandled Error found by GameWorld java: " +
                    strMsg);
            return;
        case 104:
            command.prepare();
            System.out.println("length=" + command.payload.length);
            // Type 104 prints the payload length and then each byte as unsigned hex, separated by
            // commas.
            for (int i = 0; i < command.payload.length; i++) {
                System.out.print("0x" + Integer.toHexString(command.payload[i] & 0xff));
                System.out.print(",");
            }
            System.out.println();
            return;
        case 114:
            GameUtil.handle114(command);

            return;
        case 115:
            GameUtil.handle115(command);

            return;
        case 134:
            GameUtil.handle134(command);

            return;
        case 136:
            GameUtil.handle136(command);

            return;
        case 186:
            // Types 186 and 297 share handleSync and differ only in the boolean passed.
            GameUtil.handleSync(command, false);

            return;
        case 187:
            GameUtil.handle187(command);

            return;
        case 189:
            // Types 189 and 190 go to the session: 189 passes the message on, and 190 closes the
            // session with true.
            GameApp.session.receive(command);

            return;
        case 190:
            GameApp.session.close(true);

            return;
        case 192:
            GameUtil.handle192(command);

            return;
        case 193:
            GameUtil.handle193(command);

            return;
        case 194:
            GameUtil.handle194(command);

            return;
        case 195:
            GameUtil.handle195(command);

            return;
        case 297:
            GameUtil.handleSync(command, true);

            return;
        case 336:
            GameUtil.handle336(command);

            break;
        default:
            break;
        }
    }

    public static final int resolveMove(int startX, int startY, int moveX,
            int moveY, int direction, int speed, int adjustX, int adjustY) {
        // Starts from the full speed; the direction selects the edge zone.
        int result = speed;
        int[] zone = getEdgeZone(direction);

        if (zone != null) {
            int dist =
                    GameUtil.edgeDistance(zone[0], zone[1], zone[2], zone[3], startX,
                            startY, moveX, moveY, direction);

            // When the distance from the start point is zero or less, the distance measured from
            // the adjust point becomes the result; otherwise the full speed is kept.
            if (dist <= 0) {
                dist =
                        GameUtil.edgeDistance(zone[0], zone[1], zone[2], zone[3], adjustX,
                                adjustY, moveX, moveY, direction);

                result = dist;
            }
        } else {
            // A direction outside 0..3 has no zone, so the result is 0 before the scene checks.
            result = 0;
        }

        // The result is clamped to the range 0 to speed: with a speed of 4, a distance of 9 gives
        // 4 and a distance of -3 gives 0.
        if (result > speed) {
            result = speed;
        } else if (result < 0) {
            result = 0;
        }

        // The scene then adjusts and limits the clamped value, in that order, each step receiving
        // the previous result; scene must be set.
        result =
                scene.adjustMove(startX, startY, moveX, moveY, direction, speed,
                        adjustX, adjustY, result);

        result =
                scene.limitMove(startX, startY, moveX, moveY, direction, speed,
                        adjustX, adjustY, result);

        return result;
    }
}
