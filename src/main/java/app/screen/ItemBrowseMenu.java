/*
 * Battle list of the hero's items. activate loads the items from source.getItems, and each row
 * shows the item's name with costs[1] right-aligned, plus a description of the selected row.
 * Confirming a row checks costs[1] against the caster's stat 6. If it passes, the code records
 * action type 5 with the item's target side and range, then fixes up the target index the same way
 * as the spell page before dismissing. An empty slot or the back key cancels the pending action.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.ListScreen;
import app.ui.Menu;
import item.ActionItem;

//物品浏览菜单
final class ItemBrowseMenu extends ListScreen  {
	//消息体
    private final BattleScreen battle;

    /**
     * Stays null until activate runs, which is why every paint and lookup method bounds-checks the
     * index and null-checks the entry.
     */
    private ActionItem[] items;
    private Hero source;
    /**
     * source is the hero whose inventory fills the list on each activate.
     */
    public ItemBrowseMenu( BattleScreen owner, Hero src ) {
        super();
        battle = owner;
        items = null;
        source = null;
        source = src;
    }
    protected final void paintItem(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            g.drawString(items[index].name, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Shows costs[1] as stored, sign included, while onSelect compares its absolute value.
     */
    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            g.drawString(String.valueOf(items[index].costs[1]), x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
    /**
     * Returns null when no valid row is selected.
     */
    protected final String getSelectedText() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null) {
            return items[selectedIndex].getDescription();
        }
        return null;
    }
    protected final void onSelect() {
        ActionItem item = null;
        // An out-of-range index or an empty slot leaves item null, which cancels the action and
        // closes the list at once.
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            item = items[selectedIndex];
        }
        
        if (item == null) {
        	BattleScreen.cancel(battle);
            owner.dismiss();
            return;
        }
        ActionItem i = (ActionItem)item;
        
        // Only costs[1] is checked here. For example, costs[1] = -5 with stat 6 = 3 shows the
        // message for 3000 ms and keeps the list open.
        if (Math.abs(i.costs[1]) > BattleScreen.getCaster(battle).getStat(6)) {
            Menu mi = Menu.showMessage(GameData.strings[66], 3000L);
            mi.runLoop();
            return;
        }
        // Action type 5 marks an item use, in contrast to 1 on the spell page and 2 on the skill
        // list.
        BattleScreen.setAction(battle,(byte) 5);
        BattleScreen.setSelected(battle,i);
        BattleScreen.setTargetSide(battle,i.targetSide);
        BattleScreen.setTargetRange(battle,i.targetRange);
        
        BattleScreen.initTarget(battle);
        
        // Enemy side: an invalid or dead index moves forward with nextTarget. Party side: it moves
        // with prevTarget. Both respect the item's canTargetDead.
        if (BattleScreen.getTargetSide(battle) == (byte) 1
                && (BattleScreen.getSelectedIndex(battle) < 0 || BattleScreen.getSelectedIndex(battle) >= battle.enemies.length
                || battle.enemies[BattleScreen.getSelectedIndex(battle)] == null || battle.enemies[BattleScreen.getSelectedIndex(battle)].isDead())) {    
            BattleScreen.setTargetIndex(battle, BattleScreen.nextTarget(battle, 
            		BattleScreen.getSelectedIndex(battle), 
            		battle.enemies, 
            		BattleScreen.getSelected(battle).canTargetDead()));
        }
        else if (BattleScreen.getTargetSide(battle) == (byte) 0
                && (BattleScreen.getSelectedIndex(battle) < 0 || BattleScreen.getSelectedIndex(battle) >= BattleScreen.getParty(battle).length
                || BattleScreen.getParty(battle)[BattleScreen.getSelectedIndex(battle)] == null || BattleScreen.getParty(battle)[BattleScreen.getSelectedIndex(battle)].isDead())) {
            BattleScreen.setTargetIndex(battle, BattleScreen.prevTarget(battle, BattleScreen.getSelectedIndex(battle), BattleScreen.getParty(battle), BattleScreen.getSelected(battle).canTargetDead()));
        }       
        owner.dismiss();
    }
    
    
    protected final void onBack() {
      BattleScreen.cancel(battle);
        owner.dismiss();
    }
    
    /**
     * Rebuilds the list from the hero's current items each time, so count and text match the
     * inventory. A null array gives an empty list.
     */
    public final void activate() {
        items = source.getItems();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
