/*
 * Shows two save slots stacked vertically, each SaveData.slotHeight tall, with a highlight on the
 * selected one and scrolling when the panel is shorter than both. Keys move the selection with
 * wrap-around and adjust scrollPos to keep it in view. The confirm keys open a menu chosen by
 * menuType, which then either stores the slots with GameData.storeSaves or restores the selected
 * slot and starts a GameScreen. The slot array, selection and scroll position are static, so every
 * panel shares them.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.SaveData;
import app.screen.GameScreen;
import engine.util.GameUtil;
import engine.render.GradientUtil;
import javax.microedition.lcdui.Graphics;
import main.GameConfig;

public final class SaveSlotPanel extends Page {
    /**
     * 0 opens the options with strings[52], which stores, on any slot; 1 opens those with
     * strings[53], which restores, and only for a non-null slot.
     */
    private byte menuType = -1;
    public static SaveData[] saveSlots = null;
    private boolean showScroll = false;
    private static int selectedSlot = 0;
    private static int scrollPos = 0;
    private static String[] emptyOptions = {GameData.strings[2], GameData.strings[52]};
    private static String[] filledOptions = {GameData.strings[2], GameData.strings[53]};

    public SaveSlotPanel(byte type) {
        this.menuType = type;
    }

    public static void loadSaves() {
        saveSlots = GameData.readSaves();
        // Falls back to two empty slots so the code below can index slots 0 and 1.
        if (saveSlots == null) {
            saveSlots = new SaveData[2];
        }
    }

    public final void onKey(int type, int keyCode) {
        String sel;
        switch (type) {
            case 50:
                selectedSlot--;
                // Adding 2 before the modulo keeps the index in range: from slot 0 it becomes -1,
                // then (-1 + 2) % 2 = 1.
                selectedSlot = (selectedSlot + 2) % 2;
                if (selectedSlot == saveSlots.length - 1 && saveSlots.length > 1) {
                    // Wrapping back to the last slot scrolls to the bottom, e.g. slotHeight 60 and
                    // height 80 give max(0, 120 - 80) = 40.
                    scrollPos = Math.max(0, (SaveData.slotHeight * 2) - this.height);
                    return;
                } else if ((selectedSlot * SaveData.slotHeight) < scrollPos) {
                    scrollPos = selectedSlot * SaveData.slotHeight;
                    return;
                } else {
                    return;
                }
            case 53:
            case -6:
                Menu menu = null;
                switch (this.menuType) {
                    case 0:
                        menu = Menu.create(emptyOptions, (byte) 0, (byte) 2, true);
                        break;
                    case 1:
                        if (saveSlots[selectedSlot] == null) {
                            return;
                        }
                        menu = Menu.create(filledOptions, (byte) 0, (byte) 2, true);
                        break;
                }
                if (menu.runLoop() == 1 && (sel = menu.getSelection()) != null) {
                    if (sel.equals(GameData.strings[52])) {
                        if (saveSlots[selectedSlot] == null) {
                            // Storing into an empty slot first creates a new SaveData for it.
                            saveSlots[selectedSlot] = new SaveData();
                        }
                        GameData.selectSave(saveSlots[selectedSlot]);
                        GameData.storeSaves(saveSlots);
                        Menu.showMessage(GameData.strings[15], 3000).runLoop();
                        return;
                    } else if (sel.equals(GameData.strings[53]) && saveSlots[selectedSlot] != null) {
                        GameData.tempState = null;
                        saveSlots[selectedSlot].restoreState();
                        // A GameScreen starts in both branches; without the editor flag a message
                        // is shown first, with -1 as its time argument instead of 3000.
                        if (GameData.editorUnlocked) {
                            GameConfig.screenManager.current.changeScreen(new GameScreen());
                            return;
                        }
                        Menu.showMessage("使用修改器,\n可打开本章所有剧情,超强装备,金钱完全免费用,\n还有更多惊喜等着你!\n按右键秘籍菜单可查看", -1).runLoop();
                        GameConfig.screenManager.current.changeScreen(new GameScreen());
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 56:
                selectedSlot = (selectedSlot + 1) % 2;
                // Moving forward from slot 1 wraps to 0 and scrolls to the top; otherwise the
                // window moves down just enough to show the slot's bottom edge, e.g. slot 1 with
                // slotHeight 60 and height 80 gives 120 - 80 = 40.
                if (selectedSlot == 0 && saveSlots.length > 1) {
                    scrollPos = 0;
                    return;
                } else if ((selectedSlot + 1) * SaveData.slotHeight > scrollPos + this.height) {
                    scrollPos = ((selectedSlot + 1) * SaveData.slotHeight) - this.height;
                    return;
                } else {
                    return;
                }
            case -7:
                owner.dismiss();
                return;
            default:
                return;
        }
    }

    public final void activate() {
        // Scrolling is needed only when both slots, 2 × slotHeight, do not fit in the height; when
        // shown, draw takes 6 pixels of slot width for the bar.
        this.showScroll = this.height < SaveData.slotHeight * 2;
    }

    public final void draw(Graphics g, int x, int y) {
        int[] clip = GameUtil.saveClip(g);
        g.clipRect(x, y, this.width, this.height);
        int itemWidth = this.width - (this.showScroll ? 6 : 0);
        for (int i = 0; i < 2; i++) {
            // Skips a slot lying wholly outside the visible window from scrollPos to scrollPos +
            // height.
            if ((i + 1) * SaveData.slotHeight > scrollPos && i * SaveData.slotHeight < scrollPos + this.height) {
                int drawY = (y + (i * SaveData.slotHeight)) - scrollPos;
                if (i == selectedSlot) {
                    // The selected slot gets a two-part gradient, one per half of its height,
                    // drawn before its contents.
                    GradientUtil.fillGradient(g, 5848857, 15966997, x, drawY, itemWidth, SaveData.slotHeight / 2);
                    GradientUtil.fillGradient(g, 15966997, 3681308, x, drawY + (SaveData.slotHeight / 2), itemWidth, SaveData.slotHeight / 2);
                }
                if (i >= 0 && i < saveSlots.length && saveSlots[i] != null) {
                    saveSlots[i].drawHud(g, x, drawY, itemWidth);
                }
            }
        }
        if (this.showScroll) {
            GameUtil.drawScrollbar(g, GameData.scrollIcon, 2 * SaveData.slotHeight, scrollPos, this.height, (x + this.width) - 6, GameData.scrollIcon.getHeight() + y, this.height - (GameData.scrollIcon.getHeight() << 1));
        }
        // Restores the clip saved at the start so later drawing is not limited to this panel.
        GameUtil.restoreClip(g, clip);
    }
}
