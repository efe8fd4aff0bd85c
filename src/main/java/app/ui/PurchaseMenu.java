/*
 * Builds a four-row list of paid items, each with a name and price, and shows the selected row's
 * description plus a fixed note as detail text. Selecting a row asks for confirmation and turns
 * away items already owned. It then either skips payment when GameData.editorUnlocked is set or
 * calls PaymentService.purchase. On success it applies the item's effect, adds two of item 1001
 * and calls GameData.persist; either way it shows a three-second message.
 */
package app.ui;

import app.billing.PaymentService;
import app.game.sprite.GameData;
import javax.microedition.lcdui.Graphics;
import main.GameConfig;
import main.MainMIDlet;

public final class PurchaseMenu extends ListScreen {
    public static final int[] itemIds = {4, 5, 9, 10, 13, 14, 15, 16, 19, 36};
    public static final String[] descriptions = {"兑换3000银两,需要2元.", "购买永久两倍金钱(所有存档),需要2元.", "购买永久两倍经验(所有存档), 需要2元.", "购买修改器,需10元.本章游戏过程中无需额外支付其它费用,即可无限次使用所有增值服务.喜欢原汁原味的您,不再受任何影响尽情享受游戏."};
    public static final String[] itemNames = {"兑换银两", "两倍金钱", "两倍经验", "修改器"};
    /**
     * Parallel by index to itemNames and descriptions; paintItemExtra draws each entry with a
     * currency suffix.
     */
    private static String[] prices = {"2", "2", "2", "10"};

    protected final void paintItem(Graphics g, int index, int x, int y) {
        if (index < 0 || index >= itemNames.length) {
            return;
        }
        g.drawString(itemNames[index], x, y, Graphics.TOP | Graphics.LEFT);
    }

    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
        if (index >= 0 && index < itemNames.length) {
            g.drawString(new StringBuffer().append(prices[index]).append("元").toString(), x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final String getSelectedText() {
        if (this.selectedIndex >= 0 && this.selectedIndex < descriptions.length) {
            return new StringBuffer().append(descriptions[this.selectedIndex]).append("赠送2个元宝(用于换高级装备),请记得存档!").toString();
        }
        return null;
    }

    protected final void onSelect() {
        Menu m = Menu.create(new String[]{GameData.getText(46), GameData.getText(2)}, (byte) 0, (byte) 1, true);
        if (m.runLoop() == 1) {
            String sel = m.getSelection();
            m.dismiss();
            if (sel.equals(GameData.getText(46))) {
                // Rows 0 to 2 use price 200, and row 3 sets price 1000 and id "17"; the same id
                // string is passed twice to purchase.
                int price = 200;
                String id = "06";
                switch (this.selectedIndex) {
                    case 0:
                        id = "06";
                        break;
                    case 1:
                        // Double gold and double experience can each be bought once; an owner gets
                        // a notice and no payment is requested.
                        if (GameData.hasDoubleGold()) {
                            Menu.showMessage("你已经购买过两倍金钱了", 3000).runLoop();
                            return;
                        }
                        id = "14";
                        break;
                    case 2:
                        if (GameData.hasDoubleExp()) {
                            Menu.showMessage("你已经购买过两倍经验了", 3000).runLoop();
                            return;
                        }
                        id = "13";
                        break;
                    case 3:
                        id = "17";
                        price = 1000;
                        break;
                    default:
                        return;
                }
                boolean paid = false;
                // With this flag set, any row is granted without calling the payment service.
                if (GameData.editorUnlocked) {
                    paid = true;
                } else {
                    paid = PaymentService.purchase(MainMIDlet.midlet, GameConfig.screenManager, itemNames[this.selectedIndex], id, id, price);
                }
                GameLoop loop = null;
                if (paid) {
                    loop = Menu.showMessage(GameData.getText(49), 3000);
                    // Every successful purchase adds two of item 1001; row 3 adds eighteen more,
                    // for twenty in all.
                    GameData.addItem(1001, 2);
                    switch (this.selectedIndex) {
                        case 0:
                            GameData.gold += 3000;
                            break;
                        case 1:
                            GameData.goldMultiplier = 2;
                            break;
                        case 2:
                            GameData.expMultiplier = 2;
                            break;
                        case 3:
                            GameData.editorUnlocked = true;
                            GameData.addItem(1001, 18);
                            break;
                    }
                    // Runs once per successful purchase, after the row's effect has been applied.
                    GameData.persist();
                } else {
                    loop = Menu.showMessage("多好的东西,不买真是可惜!", 3000);
                }
                loop.runLoop();
            }
        }
    }

    protected final void onBack() {
        owner.dismiss();
    }

    public final void activate() {
        setItemCount(itemNames == null ? 0 : itemNames.length);
        refreshText();
    }
}
