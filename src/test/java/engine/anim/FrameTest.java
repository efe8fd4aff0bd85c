/*
 * Checks Frame's timing: each cell stays on screen for its own tick count, a finite repeat count
 * finishes on the last cell, load restarts the frame, and -1 never finishes.
 */
package engine.anim;

import static org.junit.Assert.*;

import org.junit.Test;

/** Frame timing and repeat counts (Sprite.setFrame's second argument, scripts waiting on isFinished). */
public class FrameTest {
    @Test
    public void eachCellStaysItsTicksAndTheCountStopsOnTheLastCell() {
        // Cell 0 lasts 2 ticks and cell 1 lasts 1, so one pass reads 0, 0, 1, and the repeat count
        // of 2 gives the six readings.
        Frame f = new Frame(null, new int[] { 7, 8 }, new int[] { 2, 1 });
        f.setRepeatCount(2);
        f.load();
        int[] seen = new int[6];
        for (int i = 0; i < 6; i++) {
            seen[i] = f.getIndex();
            f.update();
        }
        assertEquals("[0, 0, 1, 0, 0, 1]", java.util.Arrays.toString(seen));
        assertTrue(f.isFinished());
        assertEquals(1, f.getIndex());
        f.load();
        assertFalse("load restarts", f.isFinished());
        assertEquals(0, f.getIndex());
    }

    @Test
    public void minusOneLoopsForEver() {
        Frame f = new Frame(null, new int[] { 1, 2 }, new int[] { 1, 1 });
        f.setRepeatCount(-1);
        for (int i = 0; i < 100; i++) {
            f.update();
        }
        assertFalse(f.isFinished());
        assertEquals(-1, f.getRepeatCount());
    }
}
