/*
 * Draws either a rectangular region of an image or, for type 1, passes the stored angle value to
 * GameUtil.drawNumber, chosen by a type byte fixed at creation. Three static factories set the
 * type and fields, and draw dispatches on that type. Every instance starts hidden, so draw does
 * nothing until a caller sets visible.
 */
package app.game.sprite;

import engine.util.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {
    private byte type;
    private Image image;
    private int srcX;
    private int srcY;
    private int regionWidth;
    private int regionHeight;
    private int angle;

    private ImageSprite(byte type, Image image) {
        super((byte)9);
        this.type = 1;
        this.image = null;
        srcX = 0;
        srcY = 0;
        regionWidth = 0;
        regionHeight = 0;
        angle = 0;
        this.type = type;
        this.image = image;
        // Sprites start hidden, and draw returns early until visible is set.
        visible = false;
    }

    public static ImageSprite createRotated(int angle, int posX, int posY, Image image) {
        ImageSprite sprite = new ImageSprite((byte)1, image);
        // The sign is dropped, so -90 and 90 store the same value, 90.
        sprite.angle = Math.abs(angle);
        sprite.posX = posX;
        sprite.posY = posY;
        return sprite;
    }

    public static ImageSprite createClipped(Image image, int originX, int originY, int srcX, int srcY, int srcWidth, int srcHeight) {
        ImageSprite sprite = new ImageSprite((byte)0, image);
        sprite.posX = originX;
        sprite.posY = originY;
        sprite.srcX = srcX;
        sprite.srcY = srcY;
        sprite.regionWidth = srcWidth;
        sprite.regionHeight = srcHeight;
        return sprite;
    }

    public static ImageSprite createWhole(Image image, int posX, int posY) {
        ImageSprite sprite = new ImageSprite((byte)0, image);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.srcX = 0;
        sprite.srcY = 0;
        // The region covers the whole image, so draw copies it all from its top-left corner.
        sprite.regionWidth = image.getWidth();
        sprite.regionHeight = image.getHeight();
        return sprite;
    }

    public final void draw(Graphics g, int x, int y) {
        if(!visible) return;
        switch(type) {
            case 0: 
                // 20 is the MIDP value of Graphics.TOP|LEFT.
                GameUtil.drawRegion(g, image, srcX, srcY, regionWidth, regionHeight, x, y, 20); 
                return;
            case 1: 
                // Type 1 ignores the x and y arguments and draws at the sprite's own posX and
                // posY.
                GameUtil.drawNumber(g, image, angle, posX, posY); 
                return;
        }
    }
}
