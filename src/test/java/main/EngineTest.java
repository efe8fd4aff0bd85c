/*
 * Checks the canvas's screen switching and key queue, and the pack, sprite-sheet and text loaders,
 * all on the headless emulator that Emu.init sets up once for the class. The Recorder screen
 * appends each of its life-cycle calls to the shared log, and the switch test compares that log as
 * one string. The queue test first drains any presses left by earlier tests. The loader tests read
 * resources from the test classpath, including names that are absent.
 */
package main;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.screen.BaseScreen;
import app.ui.Component;
import engine.anim.SpriteSheet;
import engine.util.GameUtil;
import engine.util.ResourceLoader;

/** The rules the start job rests on: the canvas's screen life-cycle and key queue, packs, sheets and texts. */
public class EngineTest {
    /**
     * Static and shared by every Recorder, so a test must clear it before recording or earlier
     * entries would spoil the expected string.
     */
    static final Vector log = new Vector();

    /**
     * Logs update, onKey and clearStack as "name.method"; if next is set, its first onKey asks for
     * a switch to next.
     */
    static class Recorder extends BaseScreen {
        final String name;
        BaseScreen next;

        Recorder(String name) {
            super((byte) 0);
            this.name = name;
        }

        public void paint(Graphics g) { }
        public void update() { log.addElement(name + ".update"); }
        public void onKey(int key, int held) {
            log.addElement(name + ".onKey");
            if (next != null) {
                changeScreen(next);
                // Clearing next makes the switch happen only once, even though onKey runs on every
                // frame.
                next = null;
            }
        }
        public void clearStack() { log.addElement(name + ".clearStack"); }
        public void onWidgetRemoved(Component c) { }
        public void onWidgetUpdated(Component c) { }
        public void onWidgetAdded(Component c) { }
    }

    @BeforeClass
    public static void setUp() {
        Emu.init();
    }

    @Test
    public void switchClearsTheOldScreenBeforeTheNewOneStarts() {
        log.removeAllElements();
        Recorder a = new Recorder("a");
        Recorder b = new Recorder("b");
        a.next = b;
        Emu.enter(a);
        Emu.frames(2);
        // Frame 1 gives a.update, then a.onKey, which asks for b; a.clearStack runs before b gets
        // any call, and frame 2 gives b.update, then b.onKey. So each frame calls update before
        // onKey.
        assertEquals("[a.update, a.onKey, a.clearStack, b.update, b.onKey]", log.toString());
        assertNull(a.getNextScreen());
        assertSame(b, Emu.canvas().current);
    }

    @Test
    public void keyQueueGivesEachPressOnceAndKeepsTheHeldKey() {
        MainCanvas c = Emu.canvas();
        // getKey returns 0 once the queue is empty.
        while (c.getKey() != 0) { }
        Emu.press(-6);
        Emu.hold(Canvas.KEY_NUM4);
        assertEquals("held key", Canvas.KEY_NUM4, c.keyCode);
        Emu.press(c.getKeyCode(Canvas.FIRE));
        assertEquals(-6, c.getKey());
        assertEquals(Canvas.KEY_NUM4, c.getKey());
        assertEquals("fire reads as 5", Canvas.KEY_NUM5, c.getKey());
        assertEquals(0, c.getKey());
        // keyCode follows the latest press and drops to 0 on any release, so releasing FIRE clears
        // it even though KEY_NUM4 was held and never released.
        assertEquals("released", 0, c.keyCode);
        for (int i = 0; i < 12; i++) {
            // Twelve presses over keys 1 to 9 (i % 9 wraps back to 1, 2, 3). Only eight fit in the
            // queue and the last four are dropped.
            Emu.press(Canvas.KEY_NUM1 + i % 9);
        }
        int read = 0;
        while (c.getKey() != 0) {
            read++;
        }
        assertEquals("the queue keeps the first 8 presses", 8, read);
    }

    @Test
    public void packsGiveTheirImagesAndNullForWhatTheyLack() {
        ResourceLoader pack = ResourceLoader.open("/ic.pak");
        assertEquals(0, pack.getImage("num1.png").getWidth() % 10);
        assertNull(pack.getImage("none.png"));
        // A missing pack still opens, and its getImage returns null instead of throwing.
        assertNull(ResourceLoader.open("/none.pak").getImage("num1.png"));
    }

    @Test
    public void sheetsWithoutSprShowTheWholePictureForAnyIndex() {
        SpriteSheet sheet = SpriteSheet.load("r10");
        assertNotNull(sheet.getFrame(0));
        assertNotNull(sheet.getFrame(31));
        assertNull(sheet.getFrame(-1));
        assertNull("a portrait's default index -2", SpriteSheet.load("head_r0").getFrame(-2));
        assertNull(SpriteSheet.load("none"));
    }

    @Test
    public void textLinesAndWrapping() {
        String[] lines = GameUtil.readLines("/lines.txt");
        assertEquals("BOM skipped, CRLF and LF end lines, empty kept, no empty last line",
                "[one, , three, four]", java.util.Arrays.asList(lines).toString());
        assertNull(GameUtil.readLines("/none.txt"));
        Font font = GameUtil.font;
        String text = "天下武功无坚不摧唯快不破一二三四五六七八九十\n下一行";
        // The text is wrapped to 60 pixels; the newline forces a break, so the last line is
        // exactly the text that follows it.
        String[] wrapped = GameUtil.splitWords(text, font, 60);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < wrapped.length; i++) {
            assertTrue(font.stringWidth(wrapped[i]) <= 60);
            joined.append(wrapped[i]);
        }
        assertEquals("下一行", wrapped[wrapped.length - 1]);
        // Joining the pieces gives back the text without its newline, which shows that wrapping
        // neither drops nor adds characters.
        assertEquals(text.replace("\n", ""), joined.toString());
        assertEquals(0, GameUtil.countLines("", 60));
    }
}
