package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.screen.BaseScreen;
import app.screen.IntroScreen;
import app.screen.LogoScreen;
import engine.util.GameUtil;

// the game canvas: runs the current screen, switches screens and collects keys
public final class MainCanvas extends Canvas implements Runnable {
    public BaseScreen current = null;
    // the key held now, 0 when none
    public int keyCode = 0;
    /**
     * Pending presses in a ring of 8: pressHead is the oldest, pressCount how many wait. A press
     * arriving while 8 wait is dropped.
     */
    private final int[] presses = new int[8];
    private int pressHead = 0;
    private int pressCount = 0;
    /**
     * Volatile so that quit(), called from another thread, stops the loop.
     */
    private volatile boolean running = false;
    private Thread thread = null;
    private final Image buffer;

    public MainCanvas() {
        setFullScreenMode(true);
        buffer = Image.createImage(GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
    }

    public void start() {
        // A second start() does nothing while the thread field is set.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        enter(new LogoScreen());
        while (running) {
            long start = System.currentTimeMillis();
            frame();
            long used = System.currentTimeMillis() - start;
            // Paces frames at 33 ms. A 20 ms frame sleeps 13. A frame of 33 ms or more still
            // sleeps 2, so other threads get time.
            GameUtil.sleep(used < 33 ? 33 - used : 2);
        }
        MainMIDlet.midlet.notifyDestroyed();
    }

    // makes screen the current one and runs its update() once
    void enter(BaseScreen screen) {
        current = screen;
        current.update();
    }

    // one frame: keys, a pending screen switch, paint
    void frame() {
        current.onKey(getKey(), keyCode);
        BaseScreen next = current.getNextScreen();
        if (next != null) {
            // The old screen's pending switch is cleared and its stack emptied before next becomes
            // current.
            current.changeScreen(null);
            current.clearStack();
            enter(next);
        }
        tick();
    }

    // paints the current screen and shows it at once
    public void tick() {
        Graphics g = buffer.getGraphics();
        g.setFont(GameUtil.font);
        current.paint(g);
        repaint();
        // Blocks until paint(Graphics) has drawn the buffer, so the next frame cannot draw into it
        // while it is shown.
        serviceRepaints();
    }

    public void quit() {
        running = false;
    }

    public void reset() {
        current.changeScreen(new IntroScreen());
    }

    // the next key press not yet read, 0 when none
    public synchronized int getKey() {
        if (pressCount == 0) {
            return 0;
        }
        int key = presses[pressHead];
        pressHead = (pressHead + 1) % presses.length;
        pressCount--;
        return key;
    }

    protected synchronized void keyPressed(int code) {
        int key = mapKey(code);
        keyCode = key;
        // keyCode is updated even when the press itself is dropped.
        if (pressCount < presses.length) {
            presses[(pressHead + pressCount) % presses.length] = key;
            pressCount++;
        }
    }

    protected synchronized void keyReleased(int code) {
        // Releasing an earlier key leaves a later held key in keyCode.
        if (mapKey(code) == keyCode) {
            keyCode = 0;
        }
    }

    // a key released while another Displayable is shown must not stay held
    protected void hideNotify() {
        keyCode = 0;
    }

    // digits, soft keys, * and # pass; arrows and select become 2/8/4/6/5
    private int mapKey(int code) {
        // Checked before getGameAction, so a digit that a device also maps to an action keeps its
        // own code.
        if ((code >= KEY_NUM0 && code <= KEY_NUM9) || code == -6 || code == -7 || code == KEY_STAR
                || code == KEY_POUND) {
            return code;
        }
        switch (getGameAction(code)) {
        case UP:
            return KEY_NUM2;
        case DOWN:
            return KEY_NUM8;
        case LEFT:
            return KEY_NUM4;
        case RIGHT:
            return KEY_NUM6;
        case FIRE:
            return KEY_NUM5;
        }
        return code;
    }

    protected void paint(Graphics g) {
        // The buffer is centred; a larger canvas gets black margins. With a 240-wide canvas and a
        // 176-wide buffer, x = 32. A smaller canvas crops evenly through negative offsets.
        if (getWidth() > GameConfig.SCREEN_WIDTH || getHeight() > GameConfig.SCREEN_HEIGHT) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.drawImage(buffer, (getWidth() - GameConfig.SCREEN_WIDTH) / 2, (getHeight() - GameConfig.SCREEN_HEIGHT) / 2,
                Graphics.TOP | Graphics.LEFT);
    }
}
