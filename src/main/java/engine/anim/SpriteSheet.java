package engine.anim;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.util.GameUtil;

// /NAME.png, a grid of equal cells numbered row by row, described by the optional /NAME.spr:
// s2 cellWidth, s2 cellHeight, s2 anchorX, s2 anchorY,
// u1 animationCount, animationCount x { u1 frameCount, frameCount x { u1 cell, u1 ticks } }
// Without .spr the whole PNG is one cell anchored at its bottom centre, and every index 0..31 shows it.
public final class SpriteSheet {
    Image image;
    int cellWidth;
    int cellHeight;
    int anchorX;
    int anchorY;
    // per animation: its cells and how many game frames each is shown; null without .spr
    private int[][] cells;
    private int[][] ticks;

    // null when /NAME.png is missing
    public static SpriteSheet load(String name) {
        Image image = GameUtil.loadImage("/" + name + ".png");
        if (image == null) {
            return null;
        }
        SpriteSheet sheet = new SpriteSheet();
        sheet.image = image;
        sheet.cellWidth = image.getWidth();
        sheet.cellHeight = image.getHeight();
        sheet.anchorX = sheet.cellWidth / 2;
        sheet.anchorY = sheet.cellHeight;
        InputStream in = SpriteSheet.class.getResourceAsStream("/" + name + ".spr");
        if (in == null) {
            return sheet;
        }
        DataInputStream dis = new DataInputStream(in);
        try {
            sheet.cellWidth = dis.readShort();
            sheet.cellHeight = dis.readShort();
            sheet.anchorX = dis.readShort();
            sheet.anchorY = dis.readShort();
            int count = dis.readUnsignedByte();
            sheet.cells = new int[count][];
            sheet.ticks = new int[count][];
            for (int i = 0; i < count; i++) {
                int frames = dis.readUnsignedByte();
                sheet.cells[i] = new int[frames];
                sheet.ticks[i] = new int[frames];
                for (int j = 0; j < frames; j++) {
                    sheet.cells[i][j] = dis.readUnsignedByte();
                    sheet.ticks[i][j] = dis.readUnsignedByte();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.close(dis);
        }
        return sheet;
    }

    // a new player of animation index, null when there is none
    public Frame getFrame(int index) {
        if (cells == null) {
            return index < 0 || index > 31 ? null : new Frame(this, new int[] { 0 }, new int[] { 1 });
        }
        if (index < 0 || index >= cells.length) {
            return null;
        }
        return new Frame(this, cells[index], ticks[index]);
    }

    // draws a cell with its anchor at (x, y)
    void drawCell(Graphics g, int cell, int x, int y, boolean mirrored) {
        int columns = image.getWidth() / cellWidth;
        int left = x - (mirrored ? cellWidth - anchorX : anchorX);
        g.drawRegion(image, cell % columns * cellWidth, cell / columns * cellHeight, cellWidth, cellHeight,
                mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y - anchorY, Graphics.TOP | Graphics.LEFT);
    }
}
