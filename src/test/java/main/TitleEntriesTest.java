/*
 * Drives the title screen's entries by key presses and checks the results by reading private
 * fields through Emu.field. toEntry reboots to a fresh title and moves the cursor with one RIGHT
 * press and one frame per step. openPage confirms the entry and gives the TabView 20 frames to
 * slide in, and closePage leaves with the right soft key. Music is checked through GameData's
 * private player: -1 when none is loaded, otherwise the Player state. Tests put back the toggles
 * they change so later tests start from the same options.
 */
package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

import app.game.sprite.GameData;
import app.screen.BaseScreen;
import app.screen.TitleScreen;
import app.ui.OptionsMenu;
import app.ui.ScrollText;
import app.ui.TabView;
import engine.util.GameUtil;

/** The title screen's entries 2-7: the two links, options, help, about, exit; and the option/music rules. */
public class TitleEntriesTest {
    /**
     * MIDP digit key codes used as directions and confirm, plus the two soft-key codes.
     */
    static final int LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56, OK = 53, SOFT_L = -6, SOFT_R = -7;

    /** fresh title screen, cursor moved to the entry; the confirm key is left for the caller */
    static TitleScreen toEntry(int entry) {
        Emu.boot();
        // Entry 4, for example, takes four RIGHT presses, each followed by a frame.
        for (int i = 0; i < entry; i++) {
            Emu.press(RIGHT);
            Emu.frames(1);
        }
        return (TitleScreen) Emu.canvas().current;
    }

    /** opens the entry's tab page and lets it slide in */
    static TabView openPage(int entry) {
        toEntry(entry);
        Emu.press(OK);
        // Twenty frames are enough for the slide-in to finish before the widget is checked.
        Emu.frames(20);
        assertTrue(BaseScreen.peekWidget() instanceof TabView);
        return (TabView) BaseScreen.peekWidget();
    }

    static void closePage() {
        Emu.press(SOFT_R);
        Emu.frames(20);
        assertTrue("the right soft key closes the page", BaseScreen.isStackEmpty());
    }

    static int musicState() throws Exception {
        Player p = (Player) Emu.field(GameData.class, "player");
        // -1 means no Player has been loaded.
        return p == null ? -1 : p.getState();
    }

    @Test
    public void optionsPageTogglesRowsAndGoesBackToTitle() throws Exception {
        TabView tab = openPage(4);
        GameData.toggles[0] = false;
        // Known starting values, so each toggle press has a known expected result.
        GameData.toggles[1] = true;
        OptionsMenu page = (OptionsMenu) ((Object[]) Emu.field(tab, "pages"))[0];
        assertSame(GameData.optionNames, Emu.field(page, "items"));
        assertEquals("音乐|音效|震动", GameData.optionNames[0] + "|" + GameData.optionNames[1] + "|" + GameData.optionNames[2]);
        Emu.press(OK); // row 0: music on, the title tune starts
        Emu.frames(1);
        assertTrue(GameData.toggles[0]);
        assertEquals(Player.STARTED, musicState());
        Emu.press(new int[] { DOWN, OK }); // row 1 off
        Emu.frames(2);
        assertFalse(GameData.toggles[1]);
        Emu.press(new int[] { UP, OK }); // row 0 again: music off, the tune stops
        Emu.frames(2);
        assertFalse(GameData.toggles[0]);
        assertTrue(musicState() != Player.STARTED);
        closePage();
        assertFalse("options stay as set", GameData.toggles[1]);

        openPage(4);
        TitleScreen title = (TitleScreen) Emu.canvas().current;
        // last row "back to title": the choice menu answered "continue" keeps the page
        Emu.press(new int[] { UP, OK, DOWN, OK });
        Emu.frames(2);
        assertSame(title, Emu.canvas().current);
        assertFalse(BaseScreen.isStackEmpty());
        // answered "back to title": a fresh title screen
        Emu.press(new int[] { OK, OK });
        Emu.frames(1);
        assertTrue(Emu.canvas().current instanceof TitleScreen);
        assertNotSame(title, Emu.canvas().current);
        assertTrue(BaseScreen.isStackEmpty());
        // The fresh title's cursor is back on entry 0.
        assertEquals(0, ((Integer) Emu.field(Emu.canvas().current, "selectedItem")).intValue());
        // Puts back the value set at the start of this test.
        GameData.toggles[1] = true;
    }

    @Test
    public void musicFollowsOptionZero() throws Exception {
        // Checks that the tune resource parses as MIDI before the Player checks below depend on
        // it.
        assertNotNull("the title tune ships as a MIDI file", MidiSystem.getSequence(getClass().getResourceAsStream("/bgm3.mid")));
        GameData.toggles[0] = false;
        // With music off, playMusic(0, -1) leaves no player loaded, as the last assertion of this
        // test also shows.
        GameData.playMusic(0, -1);
        Emu.boot(); // title music asked for while off: nothing loaded, the tune is remembered
        assertEquals(-1, musicState());
        assertEquals(3, GameData.wantedMusic);
        GameData.toggles[0] = true;
        Emu.boot(); // on: the tune plays
        assertEquals(Player.STARTED, musicState());
        Object player = Emu.field(GameData.class, "player");
        GameData.toggles[0] = false;
        GameData.applyMusicToggle();
        // Turning music off through applyMusicToggle stops the tune but keeps the player loaded,
        // in the PREFETCHED state.
        assertEquals(Player.PREFETCHED, musicState());
        GameData.toggles[0] = true;
        Emu.boot(); // a fresh title restarts the loaded tune, not a new one
        // The same Player object is reused when the tune restarts.
        assertSame(player, Emu.field(GameData.class, "player"));
        assertEquals(Player.STARTED, musicState());
        GameData.toggles[0] = false;
        GameData.playMusic(0, -1);
        assertEquals(-1, musicState());
    }

    @Test
    public void helpShowsHelpDatWrappedToThePage() throws Exception {
        TabView tab = openPage(5);
        ScrollText page = (ScrollText) ((Object[]) Emu.field(tab, "pages"))[0];
        // The page's lines are help.dat wrapped to the page width. Each line must fit the width,
        // and both texts joined must match, so the wrapping loses and adds nothing.
        String[] lines = (String[]) Emu.field(page, "lines");
        String[] help = GameUtil.readLines("/help.dat");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(GameUtil.font.stringWidth(lines[i]) <= ((Integer) Emu.field(page, "width")).intValue());
            joined.append(lines[i]);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < help.length; i++) {
            text.append(help[i]);
        }
        assertEquals(text.toString(), joined.toString());
        closePage();
    }

    @Test
    public void aboutScrollsWithTwoAndEight() throws Exception {
        TabView tab = openPage(6);
        // The first tab's thumbnail is 24 pixels wide.
        assertEquals(24, ((javax.microedition.lcdui.Image[]) Emu.field(tab, "thumbnails"))[0].getWidth());
        ScrollText page = (ScrollText) ((Object[]) Emu.field(tab, "pages"))[0];
        // Lines beyond the page: for example, 30 lines with 10 visible gives 20.
        int more = ((String[]) Emu.field(page, "lines")).length - ((Integer) Emu.field(page, "visibleLines")).intValue();
        assertTrue("the credits are longer than the page", more > 0);
        Emu.hold(DOWN);
        // Holding 5 frames longer than needed shows the offset stops at the last line instead of
        // going past it.
        Emu.frames(more + 5);
        Emu.release(DOWN);
        assertEquals("8 scrolls to the last line and stops", more, ((Integer) Emu.field(page, "scrollOffset")).intValue());
        Emu.hold(UP);
        Emu.frames(more + 5);
        Emu.release(UP);
        assertEquals(0, ((Integer) Emu.field(page, "scrollOffset")).intValue());
        closePage();
    }

    @Test
    public void exitAsksThenQuitsOrGoesBack() throws Exception {
        TitleScreen title = toEntry(7);
        Emu.press(new int[] { OK, LEFT });
        Emu.frames(2);
        // While the question is open it takes the keys, so LEFT does not move the cursor off entry
        // 7.
        assertEquals("the question takes the keys", Boolean.TRUE, Emu.field(title, "inHelp"));
        assertEquals(7, ((Integer) Emu.field(title, "selectedItem")).intValue());
        Emu.press(SOFT_R);
        Emu.frames(1);
        assertEquals(Boolean.FALSE, Emu.field(title, "inHelp"));
        Field running = MainCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        // Running is set by reflection because the tests drive frames themselves; the quit path is
        // seen when it turns false.
        running.setBoolean(Emu.canvas(), true);
        Emu.press(new int[] { OK, SOFT_L });
        Emu.frames(2);
        assertFalse("the left soft key quits", running.getBoolean(Emu.canvas()));
    }

    @Test
    public void linksAskThenRequestTheUrlAndQuit() throws Exception {
        if (MainMIDlet.midlet == null) {
            // Creates the MIDlet only if no earlier test did, so MainMIDlet.midlet is set before a
            // link is followed.
            new MainMIDlet();
        }
        Field running = MainCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        String[] urls = { "http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp", "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4" };
        for (int entry = 2; entry <= 3; entry++) {
            Emu.lastRequest = null;
            running.setBoolean(Emu.canvas(), true);
            toEntry(entry);
            Emu.press(new int[] { OK, OK }); // "back" is the first choice
            Emu.frames(1);
            Emu.press(new int[] { OK, SOFT_R }); // the right soft key cancels
            Emu.frames(1);
            assertTrue(BaseScreen.isStackEmpty());
            assertNull(Emu.lastRequest);
            assertTrue(running.getBoolean(Emu.canvas()));
            // DOWN picks the second choice. Its request goes to Emu's context, which records the
            // URL and returns false, and then the game stops running.
            Emu.press(new int[] { OK, DOWN, OK });
            Emu.frames(1);
            assertNotNull("entry " + entry, Emu.lastRequest);
            // Only the start is compared, so any text added after the base address is allowed.
            assertTrue(Emu.lastRequest, Emu.lastRequest.startsWith(urls[entry - 2]));
            assertFalse("the game quits", running.getBoolean(Emu.canvas()));
        }
    }
}
