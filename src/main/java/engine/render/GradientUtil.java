/*
 * Paints a vertical colour gradient one horizontal line per row, blending each channel of the
 * 0xRRGGBB colours separately.
 */
package engine.render;

import javax.microedition.lcdui.Graphics;

public final class GradientUtil {
    // vertical gradient, topColor on the first row to bottomColor on the last
    public static void fillGradient(Graphics g, int topColor, int bottomColor, int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            int r = mix(topColor >> 16, bottomColor >> 16, i, h);
            int gr = mix(topColor >> 8, bottomColor >> 8, i, h);
            int b = mix(topColor, bottomColor, i, h);
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    private static int mix(int from, int to, int i, int h) {
        // The caller passes the colour already shifted right, so masking keeps only this channel's
        // byte.
        from &= 0xFF;
        to &= 0xFF;
        // Row i of 0..h-1 gets from+(to-from)*i/(h-1), so the last row is exactly to; e.g. 0 to
        // 255 over 5 rows gives 127 on row 2, and one row keeps from.
        return h > 1 ? from + (to - from) * i / (h - 1) : from;
    }
}
