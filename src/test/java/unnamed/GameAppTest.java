/*
 * Runs the app in a headless emulator with an in-memory record store and drives it through the
 * loop's own paths. It waits for level 0, turns on the grid and overlay, posts overlay text, then
 * requests level 1 with new sound flags and sets STATE_LOAD. It checks the autosaved bytes, and
 * finally sets STATE_EXIT and checks that frameCount stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class GameAppTest {
    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        // Polls up to 200 times 50 ms, about 10 seconds, before failing with the given text.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void startsPaintsAutosavesChangesLevelAndExits() throws Exception {
        System.setProperty("java.awt.headless", "true");
        GameApp.saveMode = 1;
        GameApp.frameCount = 0;
        org.microemu.app.Headless.main(new String[]{
                "--rms", "memory", "--appclassloader", "system", "unnamed.GameApp"});
        waitFor("level 0 loaded", () -> GameApp.state == GameApp.STATE_PLAY
                && GameWorld.instance.getCurrentLevelId() == 0 && GameApp.frameCount > 2);
        GameWorld world = GameWorld.instance;
        world.setShowGrid(true);
        world.setShowOverlay(true);
        // Two header bytes, then a 2-byte length of 2 and the text "hi".
        world.postToScene(new Message(0, new byte[]{0, 0, 0, 2, 'h', 'i'}));
        waitFor("painted through render", () -> !GameWorld.scene.dirty);

        world.setMusicEnabled(true);
        world.setSfxEnabled(false);
        world.requestLevel(1, 2, 40, 20);
        world.setAppState(GameApp.STATE_LOAD);
        waitFor("level 1 loaded", () -> world.getCurrentLevelId() == 1);
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(GameWorld.saveData));
        // Autosave writes the four ints first, in the order given to requestLevel, then the music
        // and sound flags.
        int[] ints = {save.readInt(), save.readInt(), save.readInt(), save.readInt()};
        assertEquals("[1, 2, 40, 20]", java.util.Arrays.toString(ints));
        assertTrue(save.readBoolean());
        assertFalse(save.readBoolean());

        world.setAppState(GameApp.STATE_EXIT);
        // The first wait lets the loop finish its last pass; the second shows that no more frames
        // follow.
        Thread.sleep(200);
        int frames = GameApp.frameCount;
        Thread.sleep(200);
        assertEquals("the loop has ended", frames, GameApp.frameCount);
    }
}
