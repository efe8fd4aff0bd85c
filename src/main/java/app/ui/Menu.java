/*
 * Builds each box through a static factory that fills only the fields its mode uses and then calls
 * layout(), which sizes and places the box from those fields. While the box runs, update() drives
 * the portrait animation, the character-by-character reveal and the optional timeout. onKey()
 * moves the highlight or pages through the wrapped text, and paint() draws the frame and the
 * visible slice of lines. CHOICE keeps selected and topIndex as a scrolling window over the
 * options, while MESSAGE and SPEECH keep firstLine and shown as the current page and how much of
 * it is revealed. Closing sets a result before stopping; dismiss() stops without one.
 */
package app.ui;

import engine.anim.Frame;
import engine.render.GradientUtil;
import engine.util.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameConfig;

/**
 * Modal box run with runLoop(): a choice list, a message (timed or closed by a key),
 * a speech box with a portrait, or a popup. Result 1 = confirmed, 2 = cancelled.
 */
public final class Menu extends GameLoop {
    private static final byte CHOICE = 0;
    private static final byte MESSAGE = 1;
    private static final byte SPEECH = 2;
    private static final int PAD = 8;

    /** corner ornament of every framed box (border.png) */
    public static Image frameImage = null;

    private byte mode;
    private String[] options = null;
    private boolean cancellable = false;
    private int selected = 0;
    /**
     * The first option in a visible window of rows entries; onKey keeps selected inside that
     * window.
     */
    private int topIndex = 0;

    private String[] lines = null;
    /**
     * Index of the first wrapped line on the current page; each page turn advances it by rows.
     */
    private int firstLine = 0;
    private int rows = 0;
    /**
     * A value of -1 means no timeout; a startTime of 0 means the timer has not started.
     */
    private long millis = -1;
    private long startTime = 0;

    private String speaker = null;
    private Frame face = null;
    private byte speed = 0;
    /**
     * Counts the characters revealed so far on the current page.
     */
    private int shown = 0;

    private Menu(byte mode) {
        super((byte) 12);
        this.mode = mode;
    }

    /**
     * options must be set before layout(), which measures them. The array must not be empty,
     * because onKey takes % options.length.
     */
    public static Menu create(String[] options, byte leftIcon, byte rightIcon, boolean cancellable) {
        Menu m = new Menu(CHOICE);
        m.options = options;
        m.pressedKey = leftIcon;
        m.releasedKey = rightIcon;
        m.cancellable = cancellable;
        m.layout();
        return m;
    }

    /** millis < 0: stays until a key is pressed */
    public static Menu showMessage(String text, long millis) {
        Menu m = new Menu(MESSAGE);
        // Wraps to the box width, SCREEN_WIDTH - 40, less the padding on both sides.
        m.lines = GameUtil.splitWords(text, GameUtil.font, GameConfig.SCREEN_WIDTH - 40 - PAD * 2);
        m.millis = millis;
        if (millis < 0) {
            m.pressedKey = 0;
        }
        m.layout();
        return m;
    }

    /** speed: characters revealed per frame, 0 = the whole page at once */
    public static Menu create(String text, String speaker, Frame face, byte speed) {
        Menu m = new Menu(SPEECH);
        m.lines = GameUtil.splitWords(text, GameUtil.font, GameConfig.SCREEN_WIDTH - 8 - PAD * 2);
        m.speaker = speaker;
        m.face = face;
        m.speed = speed;
        m.pressedKey = 0;
        m.layout();
        return m;
    }

    /** a message at the top of the screen, closed by a key */
    public static Menu createPopup(String text) {
        Menu m = showMessage(text, -1L);
        // Set after layout(), which centres the box vertically; another call to layout() would
        // centre it again.
        m.top = 16;
        return m;
    }

    public final void layout() {
        int lh = GameUtil.lineHeight;
        // Counts the rows that fit while 80 pixels are kept free; for example, a 320-pixel screen
        // with 16-pixel lines gives 15.
        int maxRows = (GameConfig.SCREEN_HEIGHT - 80) / lh;
        switch (mode) {
            case CHOICE:
                width = 80;
                for (int i = 0; i < options.length; i++) {
                    // The box is as wide as the widest option plus four paddings, at least 80 and
                    // at most SCREEN_WIDTH - 16.
                    width = Math.max(width, GameUtil.font.stringWidth(options[i]) + PAD * 4);
                }
                width = Math.min(width, GameConfig.SCREEN_WIDTH - 16);
                rows = Math.min(options.length, maxRows);
                height = rows * lh + PAD * 2;
                top = (GameConfig.SCREEN_HEIGHT - height) / 2;
                break;
            case MESSAGE:
                width = GameConfig.SCREEN_WIDTH - 40;
                // Keeps at least one row, even for empty text.
                rows = Math.max(1, Math.min(lines.length, maxRows));
                height = rows * lh + PAD * 2;
                top = (GameConfig.SCREEN_HEIGHT - height) / 2;
                break;
            default:
                width = GameConfig.SCREEN_WIDTH - 8;
                rows = 3;
                // Adds one line above the three text rows for the speaker's name; the box sits 24
                // pixels above the bottom of the screen.
                height = (rows + 1) * lh + PAD * 2;
                top = GameConfig.SCREEN_HEIGHT - height - 24;
                break;
        }
        left = (GameConfig.SCREEN_WIDTH - width) / 2;
    }

    public final void update() {
        if (face != null) {
            face.update();
        }
        if (mode == SPEECH && !pageShown()) {
            // Reveals speed characters per update until the whole page is out.
            shown += speed;
        }
        if (millis >= 0) {
            long now = System.currentTimeMillis();
            // The countdown starts at the first update, not at construction, and closes the box
            // with result 1.
            if (startTime == 0) {
                startTime = now;
            } else if (now - startTime >= millis) {
                close(1);
            }
        }
    }

    private int pageLength() {
        int n = 0;
        for (int i = firstLine; i < firstLine + rows && i < lines.length; i++) {
            n += lines[i].length();
        }
        return n;
    }

    private boolean pageShown() {
        // A speed of 0 or less shows the whole page at once.
        return speed <= 0 || shown >= pageLength();
    }

    public final void onKey(int key, int held) {
        if (mode == CHOICE) {
            // 50, 56 and 53 are the MIDP keypad codes for 2, 8 and 5.
            switch (key) {
                case 50:
                    // Wraps around: with 5 options, moving up from 0 gives (0 - 1 + 5) % 5 = 4.
                    selected = (selected - 1 + options.length) % options.length;
                    break;
                case 56:
                    selected = (selected + 1) % options.length;
                    break;
                case 53:
                case -6:
                    close(1);
                    return;
                case -7:
                    if (cancellable) {
                        // Setting -1 makes getSelection return null; when cancellable is false,
                        // this key does nothing.
                        selected = -1;
                        close(2);
                    }
                    return;
            }
            // Scrolls so the selection stays visible; with 4 rows, moving from 3 to 4 sets
            // topIndex to 4 - 4 + 1 = 1.
            if (selected < topIndex) {
                topIndex = selected;
            } else if (selected >= topIndex + rows) {
                topIndex = selected - rows + 1;
            }
            return;
        }
        if (key != 53 && key != -6 && key != -7) {
            return;
        }
        // The first press completes the reveal, the next turns the page, and on the last page the
        // box closes. Here -7 also closes with result 1, not 2.
        if (!pageShown()) {
            shown = pageLength();
        } else if (firstLine + rows < lines.length) {
            firstLine += rows;
            shown = 0;
        } else {
            close(1);
        }
    }

    private void close(int result) {
        setResult(result);
        stop(true);
    }

    /**
     * Stops without setting a result.
     */
    public final void dismiss() {
        stop(true);
    }

    public final String getSelection() {
        if (options == null || selected < 0) {
            return null;
        }
        return options[selected];
    }

    public final int getSelectedIndex() {
        return selected;
    }

    public final void paint(Graphics g, int x, int y) {
        int lh = GameUtil.lineHeight;
        if (mode == SPEECH && face != null) {
            // Drawn before the box, so the box covers any overlap.
            face.draw(g, x + width / 5, y);
        }
        drawBox(g, x, y, width, height);
        g.setFont(GameUtil.font);
        int tx = x + PAD;
        int ty = y + PAD;
        if (mode == CHOICE) {
            // Stays inside options, because rows is at most options.length and onKey keeps
            // topIndex + rows within the array's length.
            for (int i = topIndex; i < topIndex + rows; i++) {
                int ry = ty + (i - topIndex) * lh;
                if (i == selected) {
                    GradientUtil.fillGradient(g, 0x593f19, 0xf3a315, tx, ry, width - PAD * 2, lh / 2);
                    GradientUtil.fillGradient(g, 0xf3a315, 0x382c1c, tx, ry + lh / 2, width - PAD * 2, lh / 2);
                    g.setColor(0xf5fac3);
                } else {
                    g.setColor(0xb6ab97);
                }
                g.drawString(options[i], x + width / 2, ry, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        if (mode == SPEECH) {
            if (speaker != null) {
                g.setColor(0xf3a315);
                g.drawString(speaker, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
            // Text starts one line lower, on the row that layout() added for the name.
            ty += lh;
        }
        g.setColor(0xffffff);
        // The revealed-character budget is shared across lines. With shown at 12 and lines of 11
        // and 6 characters, the first line is drawn whole and only one character of the second.
        int budget = speed > 0 ? shown : Integer.MAX_VALUE;
        for (int i = firstLine; i < firstLine + rows && i < lines.length && budget > 0; i++) {
            String s = lines[i];
            if (s.length() > budget) {
                s = s.substring(0, budget);
            }
            budget -= s.length();
            g.drawString(s, tx, ty + (i - firstLine) * lh, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** the framed box of TabView and MainMenu: dark fill, brown borders, a corner ornament in each corner */
    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        // Draws four nested one-pixel rectangles, then the corner ornament at each corner with a
        // different transform.
        g.setColor(0x2c1a0e);
        g.fillRect(x, y, w, h);
        g.setColor(0x391018);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0x614121);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(0x78522b);
        g.drawRect(x + 3, y + 3, w - 7, h - 7);
        int fw = frameImage.getWidth();
        int fh = frameImage.getHeight();
        GameUtil.drawRegion(g, frameImage, 0, 0, fw, fh, 0, x, y, Graphics.TOP | Graphics.LEFT);
        GameUtil.drawRegion(g, frameImage, 0, 0, fw, fh, 2, x + w, y, Graphics.TOP | Graphics.RIGHT);
        GameUtil.drawRegion(g, frameImage, 0, 0, fw, fh, 6, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        GameUtil.drawRegion(g, frameImage, 0, 0, fw, fh, 3, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
