/*
 * Registers the running instance statically, makes the shared canvas the current display and
 * starts it on launch, and quits it when destroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {
    public static MainMIDlet midlet;

    public MainMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameConfig.screenManager);
        GameConfig.screenManager.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameConfig.screenManager.quit();
    }
}
