/*
 * Builds a settings list with one row per entry of GameData.optionNames, each with an on/off label
 * from GameData.toggles, plus one extra last row. Choosing row 0, 1 or 2 flips that toggle, with
 * row 0 also starting or updating music. Choosing row 3 opens a two-choice confirmation menu that
 * can switch to the title screen.
 */
package app.ui;

import app.game.sprite.GameData;
import app.screen.TitleScreen;
import engine.util.GameUtil;
import javax.microedition.lcdui.Graphics;
import main.GameConfig;

public final class OptionsMenu extends ListScreen {
    private static String[] options;
    private String[] items;

    public OptionsMenu() {
        this.items = null;
        this.items = GameData.optionNames;
    }

    static {
        // Built once when the class loads; entry 0 is the text that onSelect compares the
        // confirmation result against.
        String[] options1 = new String[2];
        options = options1;
        options1[0] = GameData.strings[55];
        options[1] = GameData.strings[56];
    }

    protected final void paintItem(Graphics g, int index, int x, int y) {
        // Valid indices run from 0 to items.length inclusive; the extra index, added by activate,
        // shows GameData.strings[55] instead of an option name.
        if (index < 0 || index > this.items.length) {
            return;
        }
        if (index < this.items.length) {
            g.drawString(this.items[index], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(GameData.strings[55], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
        // The extra last row has no toggle, so only indices below items.length get a value label.
        if (index >= 0 && index <= this.items.length && index < this.items.length) {
            g.drawString(GameData.toggles[index] ? GameData.strings[57] : GameData.strings[58], x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final String getSelectedText() {
        return null;
    }

    protected final void onSelect() {
        switch (this.selectedIndex) {
            case 0:
                GameData.toggles[0] = !GameData.toggles[0];
                // Turning the flag on while playingMusic is -1 restarts wantedMusic; every other
                // case, including turning it off, goes through applyMusicToggle.
                if (!GameData.toggles[0] || GameData.playingMusic != -1) {
                    GameData.applyMusicToggle();
                    return;
                } else {
                    GameData.playMusic(GameData.wantedMusic, -1);
                    return;
                }
            case 1:
            case 2:
                GameData.toggles[this.selectedIndex] = !GameData.toggles[this.selectedIndex];
                return;
            case 3:
                Menu menu = Menu.create(options, (byte) 0, (byte) 2, true);
                // Only a result of 1 with the first option's text leads to the title screen; any
                // other outcome leaves this list open.
                if (menu.runLoop() == 1 && menu.getSelection().equals(GameData.strings[55])) {
                    GameConfig.screenManager.current.changeScreen(new TitleScreen());
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected final void onBack() {
        owner.dismiss();
    }

    public final void activate() {
        if (this.items == null) {
            // Even with no option names there is still one row, the extra last row.
            setItemCount(1);
        } else {
            setItemCount(this.items.length + 1);
        }
    }

    public final void setHeight(int h2) {
        super.setHeight(h2);
        this.visibleRows = h2 / GameUtil.lineHeight;
    }

    public final void draw(Graphics g, int x, int y) {
        paintRows(g, x, y, this.width);
        if (this.scrollable) {
            GameUtil.drawScrollbar(g, GameData.scrollIcon, this.itemCount, this.topIndex, this.visibleRows, (x + this.width) - 6, GameData.scrollIcon.getHeight() + y, (this.height - 51) - (GameData.scrollIcon.getHeight() << 1));
        }
    }
}
