/*
 * Shows the inventory items of one category as a list with each item's count, and lets the player
 * use or discard the highlighted item. activate resets the scroll position and calls loadItems,
 * which gets ids from GameData and builds the parallel items and itemValues arrays that the paint
 * and selection methods index by row. onSelect opens a modal Menu, and after any use or discard it
 * reloads the list so that rows and counts match the inventory again.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import item.Item;
import javax.microedition.lcdui.Graphics;
import main.ScreenManager;
import app.screen.BaseScreen;

public class ItemListScreen extends ListScreen implements ScreenManager  {
  public static final byte[] SEQUENCE = {0, 1, 2, 3, 4, 5, 6};
  
  /**
   * optionNamesA has GameData.strings[28] in addition to the two entries of optionNamesB; onSelect
   * picks A only when mode is 1, so only that mode can reach the strings[28] branch.
   */
  private static String[] optionNamesA = {
    GameData.strings[2], GameData.strings[28], GameData.strings[29]};
  private static String[] optionNamesB = {
    GameData.strings[2], GameData.strings[29]};
  
  /**
   * Parallel arrays filled by loadItems: items[i] and itemValues[i] belong to itemIds[i], and all
   * three are null when GameData returns no ids for the category.
   */
  private Item[] items = null;
  private int[] itemValues = null;
  private int[] itemIds = null;
  /**
   * mode is passed to GameData.listItemIds as the category, and loaded is passed as its second
   * argument.
   */
  private byte mode = -1;
  private boolean loaded = false;
  
  public ItemListScreen(byte mode, boolean loaded) {    
    this.mode = mode;
    this.loaded = loaded;
  }

  protected final void paintItem(Graphics g, int i, int x, int y) {
    if(items != null && i >= 0 && i < items.length) g.drawString(
      items[i].name, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
  protected final void paintItemExtra(Graphics g, int i, int x, int y) {
    if(itemValues != null && i >= 0 && i < itemValues.length)
      g.drawString(String.valueOf(itemValues[i]), x, y,
        Graphics.TOP | Graphics.RIGHT);
  }
  
  protected final String getSelectedText() {
    if(items != null && selectedIndex >= 0 && selectedIndex < items.length
      && items[selectedIndex] != null)
      return items[selectedIndex].getDescription();
    return null;
  }
  
  protected final Object getSelectedItem() {
    if(items != null && selectedIndex >= 0 && selectedIndex < items.length)
      return items[selectedIndex];
    return null;
  }
  
  
  
  protected void onSelect() {
    if(items == null) return;
    Hero selectedAvatar = null;
    
    Menu selector = null;
    int action = 0;
    if(mode == 1) 
      selector = Menu.create(
        ItemListScreen.optionNamesA, (byte) 0, (byte) 2, true);
    else selector = Menu.create(
      ItemListScreen.optionNamesB, (byte) 0, (byte) 2, true);
    action = selector.runLoop();
    
    // Only a runLoop result of 1 continues; any other result leaves the inventory untouched.
    if(action != 1) return;
    String choice = selector.getSelection();
    if(choice == null) return;
    
    if(choice.equals(GameData.strings[28])) {
      Item value = (Item)getSelectedItem();
      if(value == null) return;
      // Type 0 is applied to the first hero along with the whole party, without asking for a
      // target; type 1 first asks which hero; any other type does nothing.
      switch(value.type) {
        case 0: {
          value.apply(GameData.heroes[0], null, GameData.heroes);
          GameData.removeItem(value, 1);
          this.loadItems(this.mode);
          return;
        }
        case 1: {
          String[] options = null;
          // One row per hero plus a trailing strings[2] entry; the item is applied only when
          // findHero returns a hero for the chosen label.
          options = new String[GameData.heroes.length + 1];
          for(int i = 0; i < GameData.heroes.length; ++i)
            options[i] = GameData.heroes[i].name;
          options[options.length - 1] = GameData.strings[2];
          Menu selectUser = Menu.create(
            options, (byte) 0, (byte) 2, true);
          
          int option = selectUser.runLoop();
          
          switch(option) {
            case 1: {
              String selectedUsername = selectUser.getSelection();
              selectedAvatar = GameData.findHero(selectedUsername);
              
              if(selectedAvatar == null) break;
              
              Item itemVal = (Item)getSelectedItem();
              if(itemVal == null) break;
              itemVal.apply(selectedAvatar, selectedAvatar, null);
              // Each use removes exactly one unit, then the reload drops a stack that has run out.
              GameData.removeItem(itemVal, 1);
              loadItems(this.mode);
              break;
            }
            default: break;
          }
          break;
        }
        default: break;
      }
      return;
    }
    
    if(choice.equals(GameData.strings[29])) {
      Item value = (Item)getSelectedItem();
      if(value == null) return;
      // Stackable items request 999 units in one call and other items request 1.
      GameData.removeItem(value, value.isStackable() ? 999 : 1);
      loadItems(this.mode);
    }
  }
  
  public final void onWidgetRemoved(Component c) {
    BaseScreen.removeWidget(c);
  }
  
  
  protected void onBack() {
    owner.dismiss();
  }
  
  
  
  
  
  public final void activate() {
    selectedIndex = 0;
    topIndex = 0;
    loadItems(this.mode);
    refreshText();
  }
  
  public final void onWidgetUpdated(Component c) {
  }
  
  /**
   * Any widget added while this screen manages the display is dismissed at once.
   */
  public final void onWidgetAdded(Component c) {
    c.dismiss();
  }
  
  
  private void loadItems(byte category) {
    itemIds = GameData.listItemIds(category, this.loaded);
    if(itemIds == null) {
      items = null;
      itemValues = null;
      setItemCount(0);
      return;
    }
    items = new Item[itemIds.length];
    itemValues = new int[itemIds.length];
    for(int i = 0; i < itemIds.length; ++i) {
      items[i] = GameData.getInventoryItem(itemIds[i]);
      itemValues[i] = GameData.getItemCount(itemIds[i]);
    }
    
    // Clamps the selection after a reload; e.g. with row 4 selected, discarding the last of that
    // item leaves 4 rows, so selectedIndex drops to 3.
    if(selectedIndex < 0) selectedIndex = 0;
    else if(selectedIndex >= itemValues.length)
      selectedIndex = itemValues.length - 1;
    // setItemCount also recomputes whether the scrollbar is needed.
    setItemCount(items.length);
    
  }
}
