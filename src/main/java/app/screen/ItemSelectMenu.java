/*
 * Battle list of the hero's skills. activate fills it from source.getSkills, and each row shows
 * only the skill name and a description. Confirming a skill records action type 2, forces the
 * target side to enemies and takes the skill's range. If the selected enemy index is invalid or
 * dead, prevTarget chooses a replacement, with dead targets excluded. Backing out or picking an
 * empty slot cancels the pending action.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.Hero;
import app.ui.ListScreen;
import item.ActionItem;

final class ItemSelectMenu extends ListScreen {
    private final BattleScreen battle;

    private ActionItem[] items;
    private Hero source;

    public ItemSelectMenu( BattleScreen owner, Hero src ) {
        super();
        battle = owner;
        items = null;
        source = null;
        source = src;
    }
    
    protected final void paintItem(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4).
            g.drawString(items[index].name, x, y, 20);
        }
    }
    
    /**
     * Skills have no second column.
     */
    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
    }
    protected final String getSelectedText() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null) {
            return items[selectedIndex].getDescription();
        }
        return null;
    }
    
    /**
     * An out-of-range or empty selection cancels and closes the list.
     */
    protected final void onSelect() {
        ActionItem e = null;
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            e = items[selectedIndex];
        }
        if (e == null) {
        	BattleScreen.cancel(battle);
            owner.dismiss();
            return;
        }
        ActionItem i = (ActionItem)e;
        BattleScreen.setAction(battle,(byte) 2);
        BattleScreen.setSelected(battle,i);
        // The side is always 1 whatever the skill's own targetSide is, so only the enemy array is
        // checked below.
        BattleScreen.setTargetSide(battle,(byte) 1);
        BattleScreen.setTargetRange(battle,i.targetRange);
        
        BattleScreen.initTarget(battle);
        
        // Out-of-range, null or dead enemy slots are replaced through prevTarget, with false so
        // that dead enemies are never chosen.
        if (BattleScreen.getSelectedIndex(battle) < 0 || BattleScreen.getSelectedIndex(battle) >= battle.enemies.length 
        		|| battle.enemies[BattleScreen.getSelectedIndex(battle)] == null || battle.enemies[BattleScreen.getSelectedIndex(battle)].isDead()) {
            BattleScreen.setTargetIndex(battle, BattleScreen.prevTarget(battle, BattleScreen.getSelectedIndex(battle), battle.enemies, false));
        }
        owner.dismiss();
    }
    
    protected final void onBack() {
    	BattleScreen.cancel(battle);
        owner.dismiss();
    }
    
    /**
     * Reloads the skills on each activation; a null array gives zero rows.
     */
    public final void activate() {
        items = source.getSkills();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
