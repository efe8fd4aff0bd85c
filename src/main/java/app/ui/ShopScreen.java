/*
 * Shop list whose row 0 is a fixed paid bundle and whose other rows are the constructor's ids that
 * exist in GameData with a positive price. Row i for i > 0 maps to items[i - 1], so each accessor
 * subtracts one; with no usable items, only row 0 exists. onSelect either goes through
 * PaymentService for row 0 or buys one unit with gold, updating the local count so that the row's
 * figure changes without a reload. draw adds the player's gold above the list.
 */
package app.ui;

import app.billing.PaymentService;
import engine.util.GameUtil;
import app.game.sprite.GameData;
import item.Item;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import main.GameConfig;
import main.MainMIDlet;

public final class ShopScreen extends ListScreen {
  private static String[] prompts = {
    GameData.strings[46], GameData.strings[2]};
  
  private Item[] items = null;
  private int[] counts = null;
  
  /**
   * Candidate item ids; when null, only row 0 is listed.
   */
  private int[] ids = null;
  
  public ShopScreen(int[] ids) {
    this.ids = ids;
  }
  
  public final void draw(Graphics g, int x, int y) {
    super.draw(g, x, y);
    g.drawImage(
      GameData.coinIcon, 
      x + width - String.valueOf(GameData.gold).length() * GameData.digitWidth,
      y - GameData.coinPanel.getHeight() / 2,
      Graphics.BOTTOM | Graphics.RIGHT);
    GameUtil.drawNumber(
      g, GameData.digitSheet, GameData.gold, 
      x + width - String.valueOf(GameData.gold).length() * GameData.digitWidth,
      y - GameData.coinPanel.getHeight() / 2 - GameData.digitSheet.getHeight());
  }
  
  protected final void paintItem(Graphics g, int i, int x, int y) {
    if(items != null && i >= 0 && i <= items.length) {
      if(i == 0) {
       g.drawString(
          PurchaseMenu.itemNames[0], x, y,
          Graphics.LEFT | Graphics.TOP);
        return;
      }  
      g.drawString(
        items[i - 1].name, x, y, Graphics.LEFT | Graphics.TOP);
    }
  }
  
  protected final void paintItemExtra(Graphics g, int i, int x, int y) {
    if(items != null && i > 0 && i <= items.length) {
     StringBuffer text = new StringBuffer();
      text.append(items[i - 1].price);
      text.append("(");
      text.append(counts[i - 1]);
      text.append(")");
     g.drawString(text.toString(), x, y, Graphics.TOP | Graphics.RIGHT);
    }
  }
  
  protected final String getSelectedText() {
    if(selectedIndex == 0) {
      // Row 0's description is PurchaseMenu.descriptions[0] followed by a fixed suffix.
      return 
        new StringBuffer()
          .append(
            PurchaseMenu.descriptions[0])
          .append("\u8d60\u90012\u4e2a\u5143\u5b9d(\u7528\u4e8e\u6362\u9ad8\u7ea7\u88c5\u5907),\u8bf7\u8bb0\u5f97\u5b58\u6863!")
          .toString();
    } else if(items != null && selectedIndex - 1 >= 0
      && selectedIndex - 1 < items.length
      && items[selectedIndex - 1] != null)
      return items[selectedIndex - 1].getDescription();
    return null;
  }
  
  private Object getSelectedItem() {
    if(items != null && selectedIndex > 0 && selectedIndex <= items.length)
      return items[selectedIndex - 1];
    return null;
  }
  
  protected final void onSelect() {
    // Row 0 can always be selected; other rows need an item behind them.
    if(selectedIndex != 0 && getSelectedItem() == null) return;
    Menu selector = null;
    int action = 0;
    selector = Menu.create(
      ShopScreen.prompts, (byte) 0, (byte) 2, true);
    action = selector.runLoop();
    if(action == 1) {
      String text = selector.getSelection();
      if(text == null) return;
      if(text.equals(GameData.strings[46])) {
        GameLoop mainMessageBox = null;
        if(selectedIndex == 0) {
          // The payment request is skipped when editorUnlocked is set; on success the bundle
          // grants two units of item 1001 and 3000 gold, otherwise text 73 is shown.
          if(GameData.editorUnlocked || PaymentService.purchase(MainMIDlet.midlet,
	     GameConfig.screenManager, PurchaseMenu.itemNames[0], "06", "06", 200)) {
            GameData.addItem(1001, 2);
            mainMessageBox = Menu.showMessage(
                 GameData.getText(49), 3000L);
            GameData.gold += 3000;
          } else mainMessageBox = Menu.showMessage(
            GameData.getText(73), 3000L);
          mainMessageBox.runLoop();
          // Returning here keeps row 0 out of the gold purchase below.
          return;
        }
        Item toBuy = (Item)getSelectedItem();
        String result = null;
        if(toBuy == null) result = GameData.strings[47];
        else if(GameData.gold < toBuy.price)
          result = GameData.strings[48];
        else {
         result = GameData.strings[49];
          GameData.gold -= toBuy.price;
          GameData.addItem(toBuy, 1);
          // The row's count is raised locally, matching the unit just added.
          ++counts[selectedIndex - 1];
        }
        mainMessageBox = Menu.showMessage(result, 3000L);
        mainMessageBox.runLoop();
      }
      
    }
  }
  
  protected final void onBack() {
    owner.dismiss();
  }
  
  
  
  
  public final void activate() {
    int[] values = this.ids;
    if(values == null) setItemCount(1);
    else {
      Vector valid = new Vector();
      for(int i = 0; i < values.length; ++i) {
        Item item = GameData.findItem(values[i]);
        // Items missing from GameData or priced 0 or less are dropped, so none can be bought for
        // free.
        if(item != null && item.price > 0)
          valid.addElement(item);
      }
      if(valid.size() > 0) {
        items = new Item[valid.size()];
        counts = new int[items.length];
        for(int i = 0; i < valid.size(); ++i) {
          items[i] = (Item)valid.elementAt(i);
          counts[i] = GameData.countOf(items[i]);
        }
      }      
      // One extra row for the bundle; e.g. 3 usable ids give 4 rows.
      setItemCount(items == null ? 1 : items.length + 1);
    }
    refreshText();
  }
}
