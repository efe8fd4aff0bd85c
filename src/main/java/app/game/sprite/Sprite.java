/*
 * Base state for drawable map objects: a pixel position over 16-pixel tiles, a direction,
 * visibility, a hit box and the current animation Frame from a SpriteSheet. Subclasses pass an id
 * to the constructor. setFrame and turnTo pick frames by index, and draw advances and culls the
 * current frame. Static helpers map directions to frame indices, to opposites and to turns.
 */
package app.game.sprite;

import engine.anim.Frame;
import engine.anim.SpriteSheet;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public String spriteName;
    public SpriteSheet spriteSheet;
    public Frame frame;
    public int frameIndex;
    public int id;
    public short typeId;
    public int posX;
    public int posY;
    public byte direction;
    public byte priority;
    public boolean visible;
    public int hitWidth;
    public int hitHeight;
    public boolean mirrored;
    /**
     * moveBy uses this as its step in pixels; it starts at 4.
     */
    private byte defaultDirection;

    /**
     * Turn cycle of direction values; stepping forward goes 3, 0, 2, 1 and wraps.
     */
    private static byte[] TURN_ORDER = {3, 0, 2, 1};

    public Sprite(byte id) {
        spriteName = null;
        spriteSheet = null;
        frame = null;
        frameIndex = 0;
        typeId = -1;
        priority = 1;
        defaultDirection = 4;
        visible = true;
        this.id = -1;
        direction = 2;
        posX = 0;
        posY = 0;
        hitWidth = 0;
        hitHeight = 0;
        mirrored = false;

        // The subclass id and a default 20 by 50 hit box overwrite the values set above.
        this.id = id;
        hitWidth = 20;
        hitHeight = 50;
    }

    public void draw(Graphics g, int x, int y) {
        if (frame == null) return;

        // The animation advances on every call, even when the sprite is off screen and not drawn.
        updateFrame();

        // Horizontal culling uses half the hit width, so width 20 draws for x from -9 to
        // SCREEN_WIDTH + 9. Vertically it draws for y from 1 to SCREEN_HEIGHT + 49.
        if (x > -hitWidth / 2 && x < main.GameConfig.SCREEN_WIDTH + hitWidth / 2 && y > 0 && y < main.GameConfig.SCREEN_HEIGHT + 50) {
            frame.draw(g, x, y);
        }
    }

    public final void loadSheet() {
        spriteSheet = SpriteSheet.load(spriteName);
    }

    public final void setFrame(int frameIndex, int repeatCount) {
        if (spriteSheet == null) return;

        Frame frame = spriteSheet.getFrame(frameIndex);
        // A missing frame clears the current frame but keeps the old frameIndex, so draw and the
        // frame queries fall back to their null results.
        if (frame == null) {
            this.frame = frame;
            return;
        }

        this.frameIndex = frameIndex;
        this.frame = frame;
        this.frame.load();
        this.frame.setRepeatCount(repeatCount);
        this.frame.setMirrored(mirrored);
    }

    public final void updateFrame() {
        if (frame == null) return;
        frame.update();
    }

    public final boolean isFrameFinished() {
        if (frame == null) return true;
        return frame.isFinished();
    }

    public final void moveBy(byte direction) {
        adjustPosition(direction, (short)defaultDirection);
    }

    /**
     * Direction 0 adds to x, 1 subtracts from x, 2 adds to y and 3 subtracts from y; any other
     * value leaves the position alone.
     */
    public final void adjustPosition(byte direction, short delta) {
        switch (direction) {
            case 0: posX += delta; return;
            case 1: posX -= delta; return;
            case 2: posY += delta; return;
            case 3: posY -= delta; return;
        }
    }

    public final int getFrameIndex() {
        if (frame == null) return -1;
        return frame.getIndex();
    }

    public final void setAlpha(int alpha) {
        if (frame == null) return;
        frame.setAlpha(alpha);
    }

    public final int getFrameCount() {
        if (frame == null) return -1;
        return frame.getCount();
    }

    public final void setDirection(byte direction, boolean mirrored) {
        turnTo(direction, mirrored, false);
    }

    /**
     * Direction 2 gives 2 when mirrored and 6 when not; direction 4 or any other value gives -1.
     */
    public static int directionIndex(int direction, boolean mirrored) {
        int index = 0;
        switch (direction) {
            case 0: index = 0; break;
            case 1: index = 1; break;
            case 2: index = 2; break;
            case 3: index = 3; break;
            default: return -1;
        }
        // Indices 4-7 are used when not mirrored.
        if (!mirrored) index += 4;
        return index;
    }

    public final void turnTo(byte direction, boolean mirrored, boolean force) {
        if (spriteSheet == null) return;

        int index = directionIndex(direction, mirrored);
        if (index < 0) return;

        // The frame is reset only when the index changes or force is set, so repeated calls keep
        // the running animation.
        if (frameIndex != index || force) {
            setFrame(index, -1);
        }
    }

    /**
     * Only values 0 to 4 are stored; 4 is also what opposite and turnToward return for unknown
     * input.
     */
    public final void setSpeed(byte direction) {
        if (direction < 0 || direction > 4) return;
        this.direction = direction;
    }

    public static byte opposite(int direction) {
        switch (direction) {
            case 0: return 1;
            case 1: return 0;
            case 2: return 3;
            case 3: return 2;
            default: return 4;
        }
    }

    /**
     * Integer division puts pixels 0 to 15 on tile 0 and pixel 80 on tile 5.
     */
    public final int getTileX() {
        return posX / 16;
    }

    public final int getTileY() {
        return posY / 16;
    }

    public final void unload() {
        spriteSheet = null;
        frame = null;
    }

    // Steps one place forward or back in TURN_ORDER depending on turnMode.
    public static byte turnToward(byte currentDirection, byte turnMode) {
        // From 0 (position 1), a simple turn gives 2 and a complex turn gives 3. A value not in
        // the table, or any other mode, gives 4.
        int index = 0;
        while (index < TURN_ORDER.length && currentDirection != TURN_ORDER[index]) {
            index++;
        }
        if (index >= TURN_ORDER.length) return 4;

        if (turnMode == main.Command.KIND_SIMPLE) {
            index = (index + 1) % TURN_ORDER.length;
            return TURN_ORDER[index];
        }
        if (turnMode == main.Command.KIND_COMPLEX) {
            index = (index - 1 + TURN_ORDER.length) % TURN_ORDER.length;
            return TURN_ORDER[index];
        }
        return 4;
    }
}
