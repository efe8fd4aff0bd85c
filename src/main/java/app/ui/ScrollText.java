/*
 * Displays a text wrapped to the panel width and scrolled one line at a time. The text is given
 * whole or as entries joined by newlines. setWidth does the wrapping, so until a width is set
 * lines stays null and keys and drawing do nothing. setHeight sets how many lines fit, and
 * activate uses both results to decide whether the scrollbar is shown, so it needs to run after
 * both sizes are set.
 */
package app.ui;

import app.game.sprite.GameData;
import engine.util.GameUtil;
import javax.microedition.lcdui.Graphics;

public final class ScrollText extends Page {
    private int scrollOffset = 0;
    private String text = null;
    private String[] lines = null;
    private int visibleLines = 0;
    private boolean showMore = false;

    public ScrollText(String[] lines2) {
        if (lines2 != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < lines2.length; i++) {
                buf.append(lines2[i]);
                // No newline follows the last entry, so entries a, b, c give "a\nb\nc".
                if (i != lines2.length - 1) {
                    buf.append("\n");
                }
            }
            this.text = buf.toString();
        }
    }

    public ScrollText(String text2) {
        this.text = text2;
    }

    public final void onKey(int type, int keyCode) {
        // Closing is decided by type, while scrolling below reads keyCode.
        if (type == -7) {
            owner.dismiss();
        } else if (this.lines != null) {
            switch (keyCode) {
                case 50:
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                        return;
                    }
                    return;
                case 56:
                    // Stops once the last line is on screen: with 10 lines and 4 visible, the
                    // offset goes no higher than 6.
                    if (this.scrollOffset + this.visibleLines < this.lines.length) {
                        this.scrollOffset++;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public final void setWidth(int width2) {
        super.setWidth(width2);
        this.lines = GameUtil.splitWords(this.text, GameUtil.font, width2);
    }

    public final void setHeight(int height2) {
        super.setHeight(height2);
        this.visibleLines = height2 / GameUtil.lineHeight;
    }

    public final void activate() {
        if (this.lines != null) {
            this.showMore = this.visibleLines < this.lines.length;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.lines != null) {
            g.setColor(16777215);
            // Near the end fewer than visibleLines rows are drawn, so no index passes the last
            // line.
            int count = Math.min(this.lines.length - this.scrollOffset, this.visibleLines);
            for (int i = 0; i < count; i++) {
                g.drawString(this.lines[this.scrollOffset + i], x, y + (i * GameUtil.lineHeight), Graphics.TOP | Graphics.LEFT);
            }
            if (this.showMore) {
                GameUtil.drawScrollbar(g, GameData.scrollIcon, this.lines.length, this.scrollOffset, this.visibleLines, (x + this.width) - 6, y + 6, this.height);
            }
        }
    }
}
