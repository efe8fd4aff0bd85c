/*
 * Plays the shipped maps from a new game on the headless canvas, with a player thread answering
 * each dialog menu while the test thread runs frames. Keys move the leader and start talk, touch
 * and step scripts. play then runs frames until no command is pending and the canvas has left
 * GameScreen, recording the camera's furthest x, any shake and any white fade. Positions are tiles
 * shifted left by 4 (16-pixel tiles). All tests share the GameData statics, so each one starts
 * from newGame or Emu.boot.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.game.sprite.Monster;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.IntroScreen;
import app.screen.BattleScreen;
import app.screen.TitleScreen;
import app.screen.MapScreen;
import app.ui.Menu;
import app.ui.GameMap;
import engine.util.GameUtil;

/** Issue 4: the map and its event scripts, played from the title screen with the shipped m0/m1. */
public class MapScriptTest {
    /**
     * MIDP key codes for the digit keys. Walking shows 2 moves up, 8 down, 4 left, 6 right, and 5
     * talks or confirms.
     */
    private static final int K2 = 50, K4 = 52, K5 = 53, K6 = 54, K8 = 56, IDLE = 48;

    /** Title entry 0, then the intro (-1) speech closed with 5. */
    private static GameMap newGame() {
        Emu.boot();
        // Pressing 5 on the title picks entry 0, and two frames reach the map, where the intro
        // script is waiting.
        Emu.press(K5);
        Emu.frames(2);
        play(0, new int[][] { { K5 } });
        // the wandering monster stays out of the way (a test of its own starts it)
        GameData.stage.findMonster(9).aiEnabled = false;
        return GameData.stage;
    }

    private static Hero leader() {
        return GameData.heroes[0];
    }

    private static void place(int tx, int ty, int dir) {
        // Tile to pixel: for example, tile 5 becomes 80.
        leader().posX = tx << 4;
        leader().posY = ty << 4;
        leader().setSpeed((byte) dir);
    }

    private static void walk(int key, int frames) {
        Emu.hold(key);
        // Four frames move one tile (16 pixels), so 8 frames move two.
        Emu.frames(frames);
        Emu.release(key);
        // The extra frame after the release lets the canvas see the release before the next step.
        Emu.frames(1);
    }

    /**
     * Reset at the start of every play call and read by the tests once it returns.
     */
    private static int panX;
    private static boolean shook, whiteFade;

    private static void play(int key, int[][] dialogs) {
        play(key, 0, dialogs);
    }

    /** Presses `key` on the map (holds it `hold` frames to walk), then one key group per dialog as it opens,
     * as a player reading the screen, until the script ends; every group must have been used and read. */
    private static void play(int key, int hold, final int[][] dialogs) {
        // A one-slot array, so the anonymous thread can count the dialogs and the test thread can
        // read the count afterwards.
        final int[] used = { 0 };
        Thread player = new Thread() {
            public void run() {
                Object last = null;
                for (long end = System.currentTimeMillis() + 20000; used[0] < dialogs.length
                        && System.currentTimeMillis() < end; GameUtil.sleep(5)) {
                    try {
                        Object top = BaseScreen.peekWidget();
                        // Only a Menu on top that differs from the last one counts as a new
                        // dialog, so a menu that stays open is answered once.
                        if (top instanceof Menu && top != last) {
                            last = top;
                            // Any exception from peeking or pressing is ignored, and the poll
                            // retries 5 ms later.
                            Emu.press(dialogs[used[0]++]);
                        }
                    } catch (RuntimeException e) {
                    }
                }
            }
        };
        // Starting the player before the key is pressed means a dialog that opens on the first
        // frame is not missed; a key of 0 presses nothing and only runs the script already
        // pending.
        player.start();
        if (hold > 0) walk(key, hold);
        else if (key != 0) Emu.press(key);
        Emu.frames(1);
        panX = 0;
        shook = whiteFade = false;
        // Capped at 600 frames; keeps going while a command is pending or the canvas is still on a
        // GameScreen.
        for (int i = 0; i < 600 && (GameData.pendingCommand != null || Emu.canvas().current instanceof GameScreen);
                i++) {
            Emu.frames(1);
            // The largest value is kept because a pan moves the camera out and back.
            if (GameData.stage != null) panX = Math.max(panX, GameData.stage.cursorX);
            shook |= GameData.shakeSpeed != 0;
            whiteFade |= GameData.fadeSpeed != 0 && GameData.fadeType == 1;
        }
        assertNull("script ended", GameData.pendingCommand);
        assertEquals("dialogs shown", dialogs.length, used[0]);
        assertEquals("each dialog read its keys", 0, Emu.canvas().getKey());
    }

    @Test
    public void newGameShowsMapWithPartyAndRunsLoadScripts() {
        Emu.boot();
        Emu.press(K5);
        Emu.frames(2);
        assertTrue(Emu.canvas().current instanceof MapScreen);
        GameMap map = GameData.stage;
        assertSame(map, BaseScreen.peekWidget());
        assertEquals(0, map.mapId);
        assertEquals("青石村", map.getName());
        assertEquals(1, GameData.heroes.length);
        assertEquals(500, GameData.gold);
        assertEquals(10 << 4, leader().posX);
        assertEquals(20 << 4, leader().posY);
        assertEquals("-2 ran while loading", 32, GameData.fadeSpeed);
        assertEquals("the map's music", 1, GameData.wantedMusic);
        assertNotNull("-1 queued", GameData.pendingCommand);
        assertEquals("camera clamped to the map's bottom", map.getHeight() - 320, map.cursorY);
        // The camera centres on the leader: tile 10 gives 10*16+8 = 168, minus CENTER_X.
        // Vertically it stops at map height minus the 320-pixel screen.
        assertEquals(10 * 16 + 8 - GameConfig.CENTER_X, map.cursorX);
        play(0, new int[][] { { K5 } });
        assertTrue(GameData.isFlagSet((short) 1, (short) 1));
    }

    @Test
    public void walkingFollowersWallsAndCamera() {
        GameMap map = newGame();
        // Adds hero 1 as a second party member, who follows the leader.
        GameData.addHero(GameData.findHero((short) 1));
        walk(K2, 8);
        assertEquals(18 << 4, leader().posY);
        assertEquals("follower one tile behind", 19 << 4, GameData.heroes[1].posY);
        walk(K6, 4);
        assertEquals("camera follows", leader().posX + 8 - GameConfig.CENTER_X, map.cursorX);
        place(1, 1, 1);
        walk(K4, 8);
        assertEquals("wall stops", 1 << 4, leader().posX);
        // At tile (1,1) the camera clamps to the map's top-left corner.
        assertEquals(0, map.cursorX);
        assertEquals(0, map.cursorY);
        place(5, 6, 0);
        walk(K6, 8);
        // The actor at tile (6,6) stops the leader at tile 5.
        assertEquals("the chief blocks", 5 << 4, leader().posX);
    }

    @Test
    public void talkChoiceLocalScriptGiftAndConditions() {
        GameMap map = newGame();
        place(5, 6, 0);
        // speech, choice "go", gift speech (local script 20), "got silver" message
        play(K5, new int[][] { { K5 }, { K5 }, { K5 }, { K5 } });
        // The 500 gold from a new game plus the gift of 100.
        assertEquals(600, GameData.gold);
        assertEquals("the chief turned to the leader", 5, map.findMonster(4).frameIndex);
        // again: warning, A-Yue is not in slot 1, level 1 < 5 adds a line
        play(K5, new int[][] { { K5 }, { K5 } });
        GameData.addHero(GameData.findHero((short) 1));
        // With hero 1 in the party, the same talk shows three dialogs instead of two.
        play(K5, new int[][] { { K5 }, { K5 }, { K5 } });
    }

    @Test
    public void childScriptMovesLocksAndEnds() {
        GameMap map = newGame();
        Monster child = map.findMonster(11);
        place(4, 14, 3);
        play(K5, new int[][] { { K5 }, { K5 } });
        // The script locks input while the child moves and must unlock it when it ends.
        assertFalse(GameData.inputLocked);
        assertEquals(4 << 4, child.posX);
        assertEquals(11 << 4, child.posY);
        assertEquals(1, child.direction);
        assertNotNull("blink restored the frame", child.frame);
        assertTrue(GameData.isFlagSet((short) 8, (short) 1));
        // second talk: "play again" clears switch 8, op 24 ends the script
        place(4, 12, 3);
        play(K5, new int[][] { { K5 } });
        assertFalse(GameData.isFlagSet((short) 8, (short) 1));
        assertEquals(4 << 4, child.posX);
    }

    @Test
    public void touchStepMapChangeAndStateKept() {
        GameMap map = newGame();
        place(16, 16, 2);
        play(K8, 4, new int[][] { { K5 } });
        // A touch trigger: walking one tile toward the dog runs its script with one dialog.
        assertFalse("the dog barked once", map.findMonster(12).attacking);
        place(10, 1, 3);
        // the step trigger fades out and moves to map 1; there a popup, then the camera pans to the stone
        play(K2, 4, new int[][] { { K5 } });
        GameMap hill = GameData.stage;
        // Tile (10,0) holds the step trigger that mapRules finds, and it leads to map 1.
        assertEquals(1, hill.mapId);
        assertEquals(11 << 4, leader().posX);
        assertEquals(19 << 4, leader().posY);
        // The camera's right-most position is the map width minus the 240-pixel screen width.
        assertEquals("panned to the stone", hill.getWidth() - 240, panX);
        assertEquals(11 * 16 + 8 - GameConfig.CENTER_X, hill.cursorX);
        // Walking one tile down with no dialog expected takes the leader back to map 0 at tile row
        // 1.
        play(K8, 4, new int[0][]);
        assertEquals(0, GameData.stage.mapId);
        assertEquals(1 << 4, leader().posY);
        // Map 0 is rebuilt from its saved state, so the dog's changes are still there.
        assertFalse("map 0 kept its state", GameData.stage.findMonster(12).attacking);
        assertTrue(GameData.stage.findMonster(12).visible);
    }

    @Test
    public void monsterWandersInRangeThenStartsBattle() {
        GameMap map = newGame();
        Monster m = map.findMonster(9);
        m.aiEnabled = true;
        place(18, 1, 0);
        // Sleeps between frames so that real time passes; waits at most 200 frames for the monster
        // to leave its home tile (5,16).
        for (int i = 0; i < 200 && m.posX == 5 << 4 && m.posY == 16 << 4; i++) {
            Emu.frames(1);
            GameUtil.sleep(30);
        }
        Emu.frames(40);
        assertTrue("wandered", m.posX != 5 << 4 || m.posY != 16 << 4);
        assertTrue("within range 3 of home", Math.abs(m.getTileX() - 5) <= 3 && Math.abs(m.getTileY() - 16) <= 3);
        m.aiEnabled = false;
        m.posX = 5 << 4;
        m.posY = 16 << 4;
        // With the monster back home, the leader starts two tiles below it and one step up brings
        // it alongside.
        place(5, 18, 3);
        walk(K2, 4);
        assertTrue(Emu.canvas().current instanceof BattleScreen);
        // leave the battle before its first turn opens a command menu that would wait for keys
        Emu.enter(new TitleScreen());
    }

    @Test
    public void altarShakesFadesSwapsLayoutAndEndsChapter() {
        newGame();
        GameData.startMapId = 1;
        GameData.startTileX = 12;
        GameData.startTileY = 4;
        // The start fields make the new GameScreen load map 1 at tile (12,4).
        Emu.canvas().current.changeScreen(new GameScreen());
        Emu.frames(2);
        play(0, new int[][] { { K5 } });
        GameMap hill = GameData.stage;
        // Tile (11,2) is blocked until the altar script swaps the layout.
        assertFalse(hill.isWalkable(11 << 4, 2 << 4));
        place(8, 7, 1);
        play(K5, new int[][] { { K5 } });
        assertEquals("A-Nu joined", 2, GameData.heroes.length);
        place(12, 4, 3);
        // speech, choice "touch", white light, A-Nu's farewell
        play(K5, new int[][] { { K5 }, { K5 }, { K5 }, { K5 } });
        assertTrue("layout swapped in place", hill.isWalkable(11 << 4, 2 << 4));
        assertTrue(shook && whiteFade);
        assertEquals("op 61's music", 3, GameData.wantedMusic);
        assertEquals("A-Nu left", 1, GameData.heroes.length);
        Emu.frames(1);
        assertTrue(Emu.canvas().current instanceof IntroScreen);
        assertNull(GameData.stage);
        for (int i = 0; i < 60; i++) {
            Emu.frames(1);
            // 60 frames of 40 ms, about 2.4 s, before 5 is pressed on the intro.
            GameUtil.sleep(40);
        }
        Emu.press(K5);
        Emu.frames(2);
        assertTrue(Emu.canvas().current instanceof TitleScreen);
    }

    @Test
    public void mapRules() {
        GameMap map = newGame();
        assertFalse("wall", map.isWalkable(4 << 4, 3 << 4));
        assertFalse("outside", map.isWalkable(-16, 0));
        assertFalse("outside", map.isWalkable(20 << 4, 5 << 4));
        assertFalse("actor", map.isWalkable(6 << 4, 6 << 4));
        assertTrue("step trigger does not block", map.isWalkable(10 << 4, 0));
        assertFalse("the leader blocks actors", map.isWalkable(leader().posX, leader().posY));
        assertNotNull(map.getTriggerAt(10, 0, (byte) 2));
        assertNull(map.getTriggerAt(10, 1, (byte) 2));
        byte[] path = map.findPath(4, 8, 4, 11);
        // The straight distance is 3 tiles, so 7 steps means the path goes around the pond.
        assertEquals("around the pond", 7, path.length);
        int x = 4, y = 8;
        for (int i = 0; i < path.length; i++) {
            // The path is replayed step by step; every cell must be walkable and the walk must end
            // on the target.
            int[] next = GameMap.nextCell(x, y, path[i]);
            x = next[0];
            y = next[1];
            assertTrue(map.isWalkable(x << 4, y << 4));
        }
        assertEquals(4, x);
        assertEquals(11, y);
        // An unreachable target gives null rather than an empty path.
        assertNull("walled in", map.findPath(4, 8, 4, 3));
        // The snapshot is taken before monster 7 is changed, so restoring it into a new map brings
        // back its position (tile 16) and visibility.
        byte[] saved = map.save();
        map.findMonster(7).posX = 0;
        map.findMonster(7).visible = false;
        GameMap again = new GameMap(0);
        again.restore(saved);
        assertEquals(16 << 4, again.findMonster(7).posX);
        assertTrue(again.findMonster(7).visible);
    }
}
