package main;

import static org.junit.Assert.*;

import org.junit.Test;

import app.game.sprite.GameData;
import app.screen.LoadingScreen;
import app.screen.LogoScreen;
import app.screen.TitleScreen;
import engine.util.GameUtil;

/** The start job: logos, the loading screen with the music question, then the title screen. */
public class StartTest {
    @Test
    public void logosThenLoadingThenTitle() {
        Emu.init();
        MainMIDlet midlet = new MainMIDlet();
        assertSame(midlet, MainMIDlet.midlet);
        Emu.enter(new LogoScreen());
        // Wall-clock time is measured because each loop pass runs one frame and then sleeps 33 ms.
        // The loop ends as soon as the canvas leaves LogoScreen.
        long start = System.currentTimeMillis();
        while (Emu.canvas().current instanceof LogoScreen) {
            Emu.frames(1);
            GameUtil.sleep(33);
        }
        long logoTime = System.currentTimeMillis() - start;
        // Three logos of about 2 s give at least 6000 ms. The 9000 ms ceiling leaves room for
        // frame overhead.
        assertTrue("three logos of about 2 s each, took " + logoTime, logoTime >= 6000 && logoTime < 9000);
        assertTrue(Emu.canvas().current instanceof LoadingScreen);
        // the loading screen's own frame key, then the music question: "on" is the first row
        Emu.press(new int[] { 48, 53 });
        Emu.frames(2);
        assertTrue(Emu.canvas().current instanceof TitleScreen);
        assertTrue("the answer sets option 0", GameData.toggles[0]);
        assertEquals(GameData.strings[70] + GameData.strings[57] + "|" + GameData.strings[70] + GameData.strings[58],
                "音乐开|音乐关");
        assertNotNull(GameData.spriteSheets[2].getFrame(20));
        // Music is switched off and the tune stopped so later tests in the same JVM start without
        // a playing tune.
        GameData.toggles[0] = false;
        GameData.playMusic(0, -1);
    }
}
