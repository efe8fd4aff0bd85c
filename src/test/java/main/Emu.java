package main;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.screen.BaseScreen;
import app.screen.LoadingScreen;
import app.screen.TitleScreen;
import app.ui.SlideTransition;
import engine.util.GameUtil;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: sets up MicroEmulator's device (images, fonts, an in-memory record store) without a window,
 * and drives the game's canvas frame by frame as its own loop does.
 */
public final class Emu {
    /**
     * ready guards the emulator setup; booted guards the one-time data load.
     */
    private static boolean ready;
    private static boolean booted;
    /** the last URL the game handed to platformRequest (nothing is fetched) */
    public static String lastRequest;

    public static MainCanvas canvas() {
        // The emulator is set up lazily on first use, so any helper can be called first.
        init();
        return GameConfig.screenManager;
    }

    /** Makes screen the current one, as the canvas does on a switch. */
    public static void enter(BaseScreen screen) {
        canvas().enter(screen);
    }

    /** Runs n frames of the canvas loop. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame runs on the calling thread, so a test decides exactly how many frames
            // pass.
            canvas().frame();
        }
    }

    /** Presses and releases each key, as a player does; the presses wait in the canvas's queue. */
    public static void press(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Press and release go out at once, so the canvas sees the key only through its queue.
            // hold() is the way to leave a key down.
            canvas().keyPressed(keys[i]);
            canvas().keyReleased(keys[i]);
        }
    }

    public static void press(int key) {
        press(new int[] { key });
    }

    public static void hold(int key) {
        canvas().keyPressed(key);
    }

    public static void release(int key) {
        canvas().keyReleased(key);
    }

    /** Loads the game's data as the loading screen does (music answered "off") and stands on the title screen. */
    public static synchronized void boot() {
        if (!booted) {
            // the first press is the loading screen's own frame key; the menu then reads "down", "confirm"
            press(new int[] { 48, 56, 53 });
            enter(new LoadingScreen());
            frames(2);
            booted = true;
            return;
        }
        // Later boots keep the loaded data and only return to the title screen; one frame applies
        // the switch.
        canvas().current.changeScreen(new TitleScreen());
        frames(1);
    }

    /** Waits (on a player's thread) until the top widget is not sliding in or out. */
    public static void settle() {
        // State 1 is taken as settled; any other state of a SlideTransition keeps the player
        // waiting.
        for (Object top; (top = BaseScreen.peekWidget()) instanceof SlideTransition
                && ((Byte) field(top, "state")).byteValue() != 1;) {
            GameUtil.sleep(10);
        }
    }

    /** Runs the canvas as its loop does while the player thread presses keys, then 20 frames more. */
    public static void runWith(Thread player) {
        player.start();
        // Frames are paced about 33 ms apart while the player thread lives. The 20 frames after it
        // ends let its last presses take effect.
        while (player.isAlive()) {
            frames(1);
            GameUtil.sleep(33);
        }
        frames(20);
    }

    /** A field of o (or, when o is a Class, its static field), private or inherited, for tests to look into. */
    public static Object field(Object o, String name) {
        // Walks up the superclasses so inherited private fields are found. A Class argument reads
        // a static field, with null as receiver.
        for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                // A missing field in one class moves the search on to the superclass; only access
                // errors fail at once.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static synchronized void init() {
        if (ready) {
            return;
        }
        // NoUiDisplayComponent lets the device run without a window.
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext ctx = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            // Returning false tells the game that it need not exit for the request.
            public boolean platformRequest(String url) { lastRequest = url; return false; }
        };
        List args = new ArrayList();
        // Record stores live in memory, so saves never outlast the run. The resizable device is
        // 240 x 320, the screen size the map tests count with.
        args.add("--rms");
        args.add("memory");
        args.add("--device");
        args.add("org/microemu/device/resizable/device.xml");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        new Common(ctx).initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        ready = true;
    }
}
