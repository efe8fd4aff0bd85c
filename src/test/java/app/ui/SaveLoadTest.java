package app.ui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.game.sprite.GameData;
import app.game.sprite.SaveData;
import app.screen.BaseScreen;
import app.screen.MapScreen;
import engine.util.GameUtil;
import main.Emu;

/** Issue 7: save from the in-map menu's system page, load from the title's entry 1 (record store "save"). */
public class SaveLoadTest {
    /**
     * Digit key codes 4, 5, 6, 8, and the left and right soft keys.
     */
    private static final int K4 = 52, K5 = 53, K6 = 54, K8 = 56, LEFT = -6, RIGHT = -7;

    /** Presses one key group each time a new Menu, or a menu/tab page done sliding in, has stayed on top for
     * 150 ms, as a player reading the screen; runs frames until every group is used. Returns the groups used. */
    private static int play(final int[][] groups) {
        // An array so the player thread can report how many groups it pressed.
        final int[] used = { 0 };
        Thread player = new Thread() {
            public void run() {
                Object last = null, seen = null;
                long since = 0;
                // Gives up after 20 s, so a stuck menu fails the count assert instead of hanging
                // the test.
                for (long end = System.currentTimeMillis() + 20000; used[0] < groups.length
                        && System.currentTimeMillis() < end; GameUtil.sleep(5)) {
                    try {
                        Object top = BaseScreen.peekWidget();
                        // A group is pressed only once per widget (last), and only after the same
                        // widget has stayed on top for more than 150 ms.
                        if (top != seen) {
                            seen = top;
                            since = System.currentTimeMillis();
                        } else if (top != last && System.currentTimeMillis() - since > 150 && (top instanceof Menu
                                || top instanceof SlideTransition && ((SlideTransition) top).state == 1)) {
                            last = top;
                            Emu.press(groups[used[0]++]);
                        }
                    } catch (RuntimeException e) {
                    }
                }
            }
        };
        player.start();
        while (player.isAlive()) Emu.frames(1);
        Emu.frames(10);
        return used[0];
    }

    /** Title entry 0 and the intro speech: a fresh game standing on map 0, with no saves in the store. */
    private static void newGame() throws Exception {
        Emu.boot();
        try {
            // Throws when no store exists yet; that is the state wanted anyway.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        // Kept locked so the load path shows the "使用修改器" choice that the first test answers.
        GameData.editorUnlocked = false;
        Emu.press(K5);
        Emu.frames(1);
        play(new int[][] { { K5 } });
        for (int i = 0; i < 100 && GameData.pendingCommand != null; i++) Emu.frames(1);
        assertTrue(Emu.canvas().current instanceof MapScreen);
    }

    /** The party a player has after some play: a second hero (worn gear), silver, items, switches, a hidden
     * actor, progress of a talisman, and a leader on another tile. */
    private static void playSome() {
        GameData.addHero(GameData.findHero((short) 1));
        GameData.stage.findMonster(6).visible = false;
        // Positions count 16 units per tile: 3 << 4 = 48 is tile 3, and 12 << 4 = 192 is tile 12.
        GameData.stage.findMonster(4).posX = 3 << 4;
        GameData.heroes[0].addStat((byte) 1, 40);
        GameData.gold = 1234;
        GameData.addItem(2, 7);
        GameData.addItem(13, 1);
        GameData.setSwitch((byte) 4, (byte) 0);
        GameData.setSwitch((byte) 200, (byte) 7);
        GameData.addTalismanProgress(17, 9);
        GameData.heroes[0].posX = 12 << 4;
        GameData.heroes[0].posY = 14 << 4;
    }

    /** Everything a load must bring back, except the map's own state. */
    private static String state() {
        StringBuffer s = new StringBuffer();
        s.append(GameData.gold).append(" toggles ").append(GameData.toggles[1]).append(GameData.toggles[2])
                .append(GameData.vibrate).append(" party");
        for (int i = 0; i < GameData.heroes.length; i++) s.append(' ').append(hex(GameData.heroes[i].serialize()));
        s.append(" roster");
        for (int i = 0; i < GameData.sprites.length; i++) s.append(' ').append(hex(GameData.sprites[i].serialize()));
        s.append(" items");
        for (int i = 0; i < GameData.inventorySlots.length; i++) {
            if (GameData.inventorySlots[i] != null) {
                s.append(' ').append(i).append(':').append(GameData.inventorySlots[i].id).append('x')
                        .append(GameData.slotCounts[i]);
            }
        }
        s.append(" switches ").append(hex(GameData.mapData)).append(" grid ").append(hex(GameData.encodeGrid(GameData.flags)));
        for (int i = 0; i < GameData.partyEquipment.length; i++) {
            for (int j = 0; j < GameData.partyEquipment[i].length; j++) s.append(',').append(GameData.partyEquipment[i][j]);
        }
        return s.toString();
    }

    private static String hex(byte[] b) {
        StringBuffer s = new StringBuffer();
        // Masking prints bytes as 0..ff. The '.' after each byte keeps "1.0." apart from "10.".
        for (int i = 0; i < b.length; i++) s.append(Integer.toHexString(b[i] & 0xff)).append('.');
        return s.toString();
    }

    @Test
    public void saveFromTheMapMenuThenLoadFromTheTitle() throws Exception {
        newGame();
        playSome();
        String saved = state();
        // left soft key: main menu; 4 wraps to "system"; 5 on the save page; "save"; text 15; back out
        Emu.press(LEFT);
        assertEquals(6, play(new int[][] { { K4, K5 }, { K5 }, { K8, K5 }, { K5 }, { RIGHT }, { RIGHT } }));
        assertSame("menus closed", GameData.stage, BaseScreen.peekWidget());
        SaveData[] slots = GameData.readSaves();
        // Exactly one of the two slots is filled.
        assertTrue("one slot written, the other left empty", slots[0] == null ^ slots[1] == null);

        // a restart: the title, then a new game's state in memory; entry 1, the filled slot, "load"
        Emu.boot();
        GameData.resetGame();
        // The fresh state must differ, or the final equality would prove nothing about loading.
        assertFalse(saved.equals(state()));
        Emu.press(new int[] { K6, K5 });
        Emu.frames(1);
        // the empty slot offers nothing; back on the filled one: the choice, then "使用修改器" (the editor is
        // not unlocked) before the map loads
        assertEquals(3, play(new int[][] { { K8, K5, K8, K5 }, { K8, K5 }, { K5 } }));
        for (int i = 0; i < 200 && !(Emu.canvas().current instanceof MapScreen); i++) Emu.frames(1);
        assertTrue(Emu.canvas().current instanceof MapScreen);
        assertEquals(0, GameData.stage.mapId);
        assertEquals(12, GameData.heroes[0].getTileX());
        assertEquals(14, GameData.heroes[0].getTileY());
        // the map as it was saved: A-Yue's actor gone, the chief moved
        assertFalse(GameData.stage.findMonster(6).visible);
        assertEquals(3, GameData.stage.findMonster(4).getTileX());
        assertEquals(saved, state());
        assertEquals(2, GameData.heroes.length);
    }

    /** SaveData's write and read as the save page runs them: the stream is read to its end and every field
     * comes back, for a bare game and for a full one. */
    @Test
    public void formatRoundTrips() throws Exception {
        newGame();
        // one hero, nothing carried, no talisman progress, no map visited before
        for (int i = 0; i < GameData.inventorySlots.length; i++) GameData.removeAt(i, 255);
        GameData.flags = null;
        roundTrip(1);
        // several heroes, items, switches, state of two maps (one of them empty, which is not kept)
        playSome();
        GameData.extraData.put(new Integer(1), new byte[] { 0, 1, 2, 3 });
        GameData.extraData.put(new Integer(200), new byte[0]);
        Hashtable back = roundTrip(2);
        assertEquals(hex(new byte[] { 0, 1, 2, 3 }), hex((byte[]) back.get(new Integer(1))));
        // The current map's state is kept even though it was never put into extraData here.
        assertNotNull(back.get(new Integer(0)));
        // An empty byte array for a map is not written, so it reads back absent.
        assertNull(back.get(new Integer(200)));
    }

    private static Hashtable roundTrip(int partySize) {
        String expected = state();
        int x = GameData.heroes[0].getTileX(), y = GameData.heroes[0].getTileY();
        SaveData slot = new SaveData();
        GameData.selectSave(slot);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slot.serialize()));
        SaveData read = new SaveData();
        assertTrue(read.read(in));
        try {
            // Any bytes left would mean read() stops short of what serialize() wrote.
            assertEquals("bytes left unread", 0, in.available());
        } catch (Exception e) {
            fail();
        }
        GameData.resetGame();
        read.restoreState();
        assertEquals(expected, state());
        assertEquals(partySize, GameData.heroes.length);
        // A restore starts on the saved map and tile.
        assertEquals(GameData.stage.mapId, GameData.startMapId);
        assertEquals(x, GameData.startTileX);
        assertEquals(y, GameData.startTileY);
        return GameData.extraData;
    }

    /** Only the chosen slot is written; an empty slot reads back empty and offers nothing to load. */
    @Test
    public void emptySlotsStayEmpty() throws Exception {
        newGame();
        SaveData filled = new SaveData();
        GameData.selectSave(filled);
        GameData.storeSaves(new SaveData[] { null, filled });
        assertSame("menus closed", GameData.stage, BaseScreen.peekWidget());
        SaveData[] slots = GameData.readSaves();
        assertNull(slots[0]);
        assertNotNull(slots[1]);
        // A null entry leaves that slot as stored: slot 2 keeps its save and slot 1 is written.
        GameData.storeSaves(new SaveData[] { filled, null });
        slots = GameData.readSaves();
        assertNotNull(slots[0]);
        assertNotNull("slot 2 keeps its save", slots[1]);
    }
}
