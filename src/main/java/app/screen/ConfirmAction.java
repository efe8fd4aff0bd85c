/*
 * Spell page used in battle: confirming or backing out writes the player's choice into a
 * BattleScreen through its static accessors, then dismisses the owning view. onSelect compares the
 * chosen ActionItem's two costs with the caster's stats 4 and 6. If either cost is too high, it
 * shows a timed message and keeps the page open. Otherwise it records action type 1, the item, and
 * the item's target side and range, then moves the target index off any invalid or dead slot.
 */
package app.screen;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.Menu;
import app.ui.SpellPage;
import item.ActionItem;

final class ConfirmAction extends SpellPage {
    private final BattleScreen battle;

    /**
     * battle is the screen whose pending-action state this page writes.
     */
    public ConfirmAction(BattleScreen owner,Hero hero) {
        super(hero);
        battle = owner;
    }
    
    /**
     * Clears the pending selection before closing.
     */
    protected final void onBack() {
    	BattleScreen.cancel(battle);
        owner.dismiss();
    }
    
    protected final void onSelect() {
        ActionItem i = (ActionItem)scrollToSelected();
        // A null selection cancels the action, but the code still falls through to dismiss at the
        // end.
        if (i == null) {
            BattleScreen.cancel(battle);
        }
        else {
            // Costs are compared by magnitude. For example, costs[0] = -12 against stat 4 = 10 is
            // blocked: the message shows for 3000 ms and the early return leaves the page open.
            if (Math.abs(i.costs[0]) > BattleScreen.getCaster(battle).getStat(4)) {
                Menu mi = Menu.showMessage(GameData.strings[51], 3000L);
                mi.runLoop();
                return;
            }
            if (Math.abs(i.costs[1]) > BattleScreen.getCaster(battle).getStat(6)) {
                Menu mi = Menu.showMessage(GameData.strings[66], 3000L);
                mi.runLoop();
                return;
            }
            BattleScreen.setAction(battle,(byte) 1);
            BattleScreen.setSelected(battle,i);
            BattleScreen.setTargetSide(battle,i.targetSide);
            BattleScreen.setTargetRange(battle,i.targetRange);
            // The checks below read the selected index after initTarget has run.
            BattleScreen.initTarget(battle);
                        
            // For side 1 (enemies), an index that is out of range, null or dead is replaced by
            // nextTarget. For side 0 (party), the same test uses prevTarget on the party array.
            // canTargetDead is passed through in both cases. Any other side leaves the index
            // unchanged.
            if (BattleScreen.getTargetSide(battle) == (byte) 1
                    && (BattleScreen.getSelectedIndex(battle) < 0 || BattleScreen.getSelectedIndex(battle) >= battle.enemies.length
                    || battle.enemies[BattleScreen.getSelectedIndex(battle)] == null || battle.enemies[BattleScreen.getSelectedIndex(battle)].isDead())) {    
                BattleScreen.setTargetIndex(battle,BattleScreen.nextTarget(battle,
                		BattleScreen.getSelectedIndex(battle), 
                		battle.enemies, 
                		BattleScreen.getSelected(battle).canTargetDead()));
            }
            
            else if (BattleScreen.getTargetSide(battle) == (byte) 0
                    && (BattleScreen.getSelectedIndex(battle) < 0 || BattleScreen.getSelectedIndex(battle) >= BattleScreen.getParty(battle).length
                    || BattleScreen.getParty(battle)[BattleScreen.getSelectedIndex(battle)] == null || BattleScreen.getParty(battle)[BattleScreen.getSelectedIndex(battle)].isDead())) {
                BattleScreen.setTargetIndex(battle,BattleScreen.prevTarget(battle,BattleScreen.getSelectedIndex(battle), BattleScreen.getParty(battle),BattleScreen.getSelected(battle).canTargetDead()));
            }
        }
        owner.dismiss();
    }
}
