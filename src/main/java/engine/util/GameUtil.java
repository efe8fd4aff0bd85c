/*
 * Static helpers used across the game: bounded random numbers, clamping and easing for movement,
 * quiet stream closing, loading images and UTF-8 text lines from the jar, wrapping and drawing
 * text with inline colour marks, drawing numbers from a digit strip, a scrollbar, saving and
 * restoring a clip, and formatting the current time. The text helpers share the static font and
 * lineHeight, so countLines and drawText measure with the same font. splitWords, countLines and
 * drawText all break before a character that would overflow the width. A line ended by wrapping
 * always keeps at least one character.
 */
package engine.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil {
    /**
     * lineHeight is taken from this font once at class load, so assigning another font later
     * leaves lineHeight at the old height.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lineHeight = font.getHeight();
    // extra height of a save slot
    public static int slotSpacing = lineHeight;
    /**
     * One generator shared by random and randomSigned.
     */
    private static final Random rnd = new Random();

    /**
     * An interrupt is swallowed, so the sleep may end early and the thread's interrupt status is
     * not kept.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // 0 .. n-1
    public static int random(int n) {
        // n must be positive; Random.nextInt throws for zero or less.
        return rnd.nextInt(n);
    }

    // -n .. n
    public static int randomSigned(int n) {
        // Draws from 2n + 1 values and shifts them down: n = 3 gives 0..6 minus 3, so -3..3.
        return rnd.nextInt(2 * n + 1) - n;
    }

    /**
     * The argument order is max before min: clamp(5, 3, 0) gives 3, clamp(-2, 3, 0) gives 0, and
     * anything between comes back unchanged.
     */
    public static int clamp(int value, int max, int min) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    /**
     * The sum is clamped, so addClamped(8, 5, 10, 0) gives 10.
     */
    public static int addClamped(int base, int delta, int max, int min) {
        return clamp(base + delta, max, min);
    }

    // a signed byte read as 0..255
    public static short toUnsigned(int b) {
        // Masks the low eight bits, so -1 becomes 255 and 127 stays 127.
        return (short) (b & 0xFF);
    }

    /**
     * Keeps only the low eight bits: 200 becomes -56.
     */
    public static byte toByte(int value) {
        return (byte) value;
    }

    // current moved by step toward target, never past it
    public static int approach(int current, int target, int step) {
        // approach(3, 10, 4) gives 7 then 10; approach(10, 3, 4) gives 6 then 3; at the target
        // either branch returns the target.
        if (current < target) {
            return Math.min(current + step, target);
        }
        return Math.max(current - step, target);
    }

    // eases (x, y) a third of the way to (tx, ty); the last pixels jump onto it
    public static int[] moveToward(int x, int y, int tx, int ty) {
        return new int[] { ease(x, tx), ease(y, ty) };
    }

    /**
     * Integer division truncates toward zero, so once the gap is under 3 the step is 0 and the
     * value snaps onto the target: 0 toward 10 goes 3, 5, 6, 7, 8, 10.
     */
    private static int ease(int value, int target) {
        int step = (target - value) / 3;
        return step == 0 ? target : value + step;
    }

    /**
     * Null is ignored and a failing close is swallowed, so it can sit in a finally block after a
     * partial read or write.
     */
    public static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Same as the OutputStream overload, for input streams.
     */
    public static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    // an image from the jar, null when missing
    public static Image loadImage(String path) {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        // A stream that exists but does not decode as an image also yields null; the finally
        // closes the stream on both paths.
        try {
            return Image.createImage(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    // the lines of a UTF-8 text file, null when missing
    public static String[] readLines(String path) {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        String text;
        try {
            // The whole file is read into memory in 1 KB chunks; the loop stops once read returns
            // 0 or -1.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                bytes.write(chunk, 0, n);
            }
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
        // A leading byte-order mark decodes to U+FEFF and is dropped, so the first line compares
        // as plain text.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // A '\r' just before the '\n' is cut off, so "a\r\nb\n" gives {"a", "b"}, and
                // "a\n\nb" keeps an empty middle line.
                int end = i > start && text.charAt(i - 1) == '\r' ? i - 1 : i;
                lines.addElement(text.substring(start, end));
                start = i + 1;
            }
        }
        // Text after the last '\n' becomes the final line; a trailing '\n' adds no empty line, and
        // an empty file gives an empty array.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // breaks text into lines no wider than width (at '\n' and between characters)
    public static String[] splitWords(String text, Font font, int width) {
        // Null gives no lines, whereas an empty string still gives one empty line because the
        // remainder is always added at the end.
        if (text == null) {
            return new String[0];
        }
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An explicit newline ends the line even when it is empty.
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            // The i > start test keeps at least one character on each line, so a character wider
            // than width still gets a line of its own. With width 10 and 4 px characters, "abcd"
            // becomes "ab" and "cd", since adding c would reach 12.
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // text without its colour marks: "@1" green, "@0" red, "#" ends the mark
    public static String stripMarks(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '@' drops itself and the colour digit after it, and '#' is dropped alone: "@1ok#"
            // gives "ok".
            if (c == '@') {
                i++;
            } else if (c != '#') {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    public static int countLines(String text, int width) {
        // Null or empty counts as 0 lines, though splitWords would return one empty line for "".
        if (text == null || text.length() == 0) {
            return 0;
        }
        return splitWords(text, font, width).length;
    }

    // wrapped text with colour marks, wrapped as splitWords does
    public static void drawText(Graphics g, String text, int width, int x, int y, int color) {
        g.setFont(font);
        g.setColor(color);
        int cx = x;
        int cy = y;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The character after '@' picks the colour: '1' gives green, anything else or the end
            // of the text gives red. That character is skipped, not drawn.
            if (c == '@') {
                i++;
                g.setColor(i < text.length() && text.charAt(i) == '1' ? 0x00ff00 : 0xff0000);
                continue;
            }
            // '#' goes back to the caller's colour.
            if (c == '#') {
                g.setColor(color);
                continue;
            }
            if (c == '\n') {
                cx = x;
                cy += lineHeight;
                continue;
            }
            int w = font.charWidth(c);
            // Breaks before a character that would cross x + width unless it is the first on the
            // line, as splitWords does; colour marks take no width here.
            if (cx + w > x + width && cx > x) {
                cx = x;
                cy += lineHeight;
            }
            g.drawChar(c, cx, cy, Graphics.TOP | Graphics.LEFT);
            cx += w;
        }
    }

    // value drawn from a strip of ten digit cells "0123456789", top-left at (x, y)
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y) {
        // Each digit cell is a tenth of the strip width, and the digit's offset from '0' picks the
        // cell.
        int w = digits.getWidth() / 10;
        int h = digits.getHeight();
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A minus sign draws nothing but still advances one cell, so -12 leaves a blank cell
            // before "12".
            if (c != '-') {
                g.drawRegion(digits, (c - '0') * w, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += w;
        }
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y,
            int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * Same as the overload above, with no transform.
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    // 6 px bar at x from y to y+height; icon above it and, flipped, below it
    public static void drawScrollbar(Graphics g, Image icon, int total, int first, int visible, int x, int y,
            int height) {
        // An empty list draws nothing, which also keeps the divisions below from dividing by zero.
        if (total == 0) {
            return;
        }
        g.setColor(0x382c1c);
        g.fillRect(x, y, 6, height);
        // Thumb length and position are proportional to the list: height 100, total 20, visible 5,
        // first 10 gives a 25 px thumb starting 50 px down. The min keeps the thumb no longer than
        // the bar when visible exceeds total.
        int thumb = Math.min(height, height * visible / total);
        g.setColor(0xf3a315);
        g.fillRect(x, y + height * first / total, 6, thumb);
        // The icon's bottom edge touches the top of the bar, centred on its middle column x + 3;
        // the second copy is flipped top to bottom and hangs from the bar's bottom end.
        g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Sprite.TRANS_NONE, x + 3, y,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawRegion(icon, 0, 0, icon.getWidth(), icon.getHeight(), Sprite.TRANS_MIRROR_ROT180, x + 3, y + height,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Returns {x, y, width, height}, the order restoreClip reads back and isCoveredBy uses.
     */
    public static int[] saveClip(Graphics g) {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    public static void restoreClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // whether rectangle a {x, y, w, h} lies inside rectangle b
    public static boolean isCoveredBy(int[] a, int[] b) {
        // Edges are inclusive: a rectangle equal to b counts as covered, and {5, 5, 10, 10} lies
        // inside {0, 0, 20, 20} since 5 + 10 <= 20.
        return a[0] >= b[0] && a[1] >= b[1] && a[0] + a[2] <= b[0] + b[2] && a[1] + a[3] <= b[1] + b[3];
    }

    // "yyyy-MM-dd HH:mm"
    public static String nowString() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1; the year is printed as it is, without
        // padding.
        return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-"
                + twoDigits(c.get(Calendar.DAY_OF_MONTH)) + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + twoDigits(c.get(Calendar.MINUTE));
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
