/*
 * Lists the items returned for category 0 with the flag true, showing half price and count on each
 * row, and sells one unit at a time for half the item's price. loadItems builds the parallel items
 * and counts arrays. onSelect updates gold and inventory through GameData, then decrements the
 * local count and reloads only when it reaches zero. draw adds the player's gold above the list.
 */
package app.ui;

import engine.util.GameUtil;
import app.game.sprite.GameData;
import item.Item;
import javax.microedition.lcdui.Graphics;

public final class SellPage extends ListScreen {
  
  private static String[] fieldLabels = {
    GameData.strings[54], GameData.strings[2]};
  
  private Item[] items = null;
  private int[] counts = null;
  
  protected final void paintItem(Graphics g, int i, int x, int y) {
    if(items != null && i >= 0 && i < items.length) g.drawString(
      items[i].name, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
  protected final void paintItemExtra(Graphics g, int i, int x, int y) {
    if(items != null && i >= 0 && i < items.length) {
      StringBuffer text = new StringBuffer();
      // The sale price is price/2 with integer division, e.g. price 15 shows 7, followed by the
      // held count in parentheses.
      text.append(items[i].price / 2);
      text.append("(");
      text.append(counts[i]);
      text.append(")");
      g.drawString(text.toString(), x, y, Graphics.TOP | Graphics.RIGHT);
    }
  }
  
  protected final String getSelectedText() {
    if(items != null && selectedIndex >= 0 && selectedIndex < items.length
      && items[selectedIndex] != null)
      return items[selectedIndex].getDescription();
    return null;
  }
  
  private Object getSelectedItem() {
    if(items != null && selectedIndex >= 0 && selectedIndex < items.length)
      return items[selectedIndex];
    return null;
  }
  
  protected final void onSelect() {
    if(getSelectedItem() == null) return;
    Menu selector = null;
    int action = 0;
    selector = Menu.create(
      SellPage.fieldLabels, (byte) 0, (byte) 2, true);
    action = selector.runLoop();
    if(action == 1) {
      String text = selector.getSelection();
      if(text == null) return;
      if(text.equals(GameData.strings[54])) {
        int index = -1;
        Item item = (Item)getSelectedItem();
        // When findSlot gives -1, strings[47] is shown for 3 seconds and nothing changes.
        index = GameData.findSlot(item, true);
        Menu warn = null;
        if(index == -1) {
          warn = Menu.showMessage(GameData.strings[47], 3000L);
          warn.runLoop();
        } else {
          // Gold rises by the same truncated half price that the row shows.
          GameData.gold += item.price / 2;
          GameData.removeAt(index, 1);
          
          // Only the local count is decremented, so the list keeps its order; it is rebuilt when
          // the count hits zero and the selection is clamped, e.g. selling the last unit of row 2
          // of 3 moves selectedIndex to 1.
          --counts[selectedIndex];
          if(counts[selectedIndex] == 0) {
            loadItems();
            if(items != null && selectedIndex >= items.length)
              selectedIndex = items.length - 1;
            refreshText();
          }
        }
      } 
    }
  }
  
  protected final void onBack() {
    owner.dismiss();
  }
  
  public final void activate() {    
    loadItems();
    refreshText();
  }
  
  private void loadItems() {
    int[] ids = GameData.listItemIds((byte) 0, true);
    if(ids == null) {
      items = null;
      counts = null;
      setItemCount(0);
      return;
    }
    items = new Item[ids.length];
    counts = new int[ids.length];
    for(int i = 0; i < ids.length; ++i) {
      items[i] = GameData.getInventoryItem(ids[i]);
      counts[i] = GameData.getItemCount(ids[i]);
    }
    
    setItemCount(items.length);
  }
  
  public final void draw(Graphics g, int x, int y) {
    super.draw(g, x, y);
    // The coin icon and gold figure are placed left of the right edge by the digit count times
    // digitWidth, and above the list by half the coin panel height.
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
}
