package engine.anim;

import javax.microedition.lcdui.Graphics;

// one animation of a SpriteSheet being played
public final class Frame {
    /**
     * cells and ticks run in parallel: cell i is shown for ticks[i] updates.
     */
    private final SpriteSheet sheet;
    private final int[] cells;
    private final int[] ticks;
    private int index = 0;
    private int tick = 0;
    // passes to play, -1 = loop for ever
    private int repeatCount = -1;
    private int passes = 0;
    private boolean finished = false;
    private boolean mirrored = false;
    private boolean active = false;
    private int alpha = 255;

    Frame(SpriteSheet sheet, int[] cells, int[] ticks) {
        this.sheet = sheet;
        this.cells = cells;
        this.ticks = ticks;
    }

    // draws the current cell with its foot point at (x, y)
    public void draw(Graphics g, int x, int y) {
        // Only an alpha of 0 or less hides the sprite; every other value draws it fully.
        if (alpha > 0) {
            sheet.drawCell(g, cells[index], x, y, mirrored);
        }
    }

    // restarts playback
    public void load() {
        // Leaves repeatCount, mirrored and alpha as they were.
        index = 0;
        tick = 0;
        passes = 0;
        finished = false;
    }

    public void setRepeatCount(int n) {
        repeatCount = n;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    // one game frame; a finished animation stays on its last cell
    public void update() {
        if (finished) {
            return;
        }
        // A tick value of 0 or 1 both advance every update. With ticks {2, 3}, a pass takes 5
        // updates.
        if (++tick < ticks[index]) {
            return;
        }
        tick = 0;
        if (++index < cells.length) {
            return;
        }
        // Stops after repeatCount full passes. Because passes is already 1 here, a count of 0 also
        // stops after the first pass.
        if (repeatCount != -1 && ++passes >= repeatCount) {
            index = cells.length - 1;
            finished = true;
        } else {
            index = 0;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return cells.length;
    }

    // 0 hides the sprite; partial transparency is not drawn (MicroEmulator's drawRGB does not blend)
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
