/*
 * Draws text, split into lines, in white over a black one-pixel outline, using the font already
 * set on the Graphics.
 */
package engine.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    // style 0: white with a black outline; lines split at '\n'
    public static void drawText(Graphics g, int style, String text, int x, int y, int anchor) {
        Font font = g.getFont();
        String[] lines = GameUtil.splitWords(text, font, Integer.MAX_VALUE);
        if ((anchor & Graphics.VCENTER) != 0) {
            // drawString rejects VCENTER: centre the block from its top
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            // Moving y up by half the block's height centres the lines on it; e.g. 3 lines of a
            // 16-pixel font move y up by 24.
            y -= lines.length * font.getHeight() / 2;
        }
        for (int i = 0; i < lines.length; i++) {
            int ly = y + i * font.getHeight();
            // Four black copies, shifted one pixel left, right, up and down, make the outline, and
            // the white copy must come last to sit on top.
            g.setColor(0);
            g.drawString(lines[i], x - 1, ly, anchor);
            g.drawString(lines[i], x + 1, ly, anchor);
            g.drawString(lines[i], x, ly - 1, anchor);
            g.drawString(lines[i], x, ly + 1, anchor);
            g.setColor(0xffffff);
            g.drawString(lines[i], x, ly, anchor);
        }
    }
}
