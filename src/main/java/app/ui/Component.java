/*
 * Base for on-screen widgets: each holds its position, size, weight and key bytes as public
 * fields, and subclasses supply updating, key handling, painting, layout and dismissal. The
 * protected notify methods report opening, closing and changes to the ScreenManager given to
 * setListener.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import main.ScreenManager;

public abstract class Component {
    /**
     * Stays null until setListener is called, and while null every notify method does nothing.
     */
    private ScreenManager listener = null;
    public int type = 0;
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;
    public int weight = 1;
    public byte pressedKey = -1;
    public byte releasedKey = -1;

    public abstract void update();

    public abstract void onKey(int i, int i2);

    public abstract void paint(Graphics graphics, int i, int i2);

    public abstract void layout();

    public abstract void dismiss();

    public abstract String getSelection();

    public Component(byte type2) {
        this.type = type2;
    }

    protected final void notifyOpen() {
        if (this.listener != null) {
            this.listener.onWidgetAdded(this);
        }
    }

    protected final void notifyClose() {
        if (this.listener != null) {
            this.listener.onWidgetRemoved(this);
        }
    }

    protected final void notifyUpdate() {
        if (this.listener != null) {
            this.listener.onWidgetUpdated(this);
        }
    }

    /**
     * Builds a new four-element array each call in the order left, top, width, height.
     */
    public final int[] getBounds() {
        int[] region = new int[4];
        region[0] = this.left;
        region[1] = this.top;
        region[2] = this.width;
        region[3] = this.height;
        return region;
    }

    public final void setListener(ScreenManager listener2) {
        this.listener = listener2;
    }
}
