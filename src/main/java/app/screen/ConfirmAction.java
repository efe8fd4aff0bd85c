package app.screen;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.Menu;
import app.ui.SpellPage;
import item.ActionItem;

final class ConfirmAction extends SpellPage {
    private final Message owner4;

    public ConfirmAction(Message owner,Hero hero) {
        super(hero);
        owner4 = owner;
    }
    
    protected final void onBack() {
    	Message.cancel(owner4);
        owner.dismiss();
    }
    
    protected final void onSelect() {
        ActionItem i = (ActionItem)scrollToSelected();
        if (i == null) {
            Message.cancel(owner4);
        }
        else {
            if (Math.abs(i.costs[0]) > Message.getCaster(owner4).getStat(4)) {
                Menu mi = Menu.showMessage(GameData.strings[51], 3000L);
                mi.runLoop();
                return;
            }
            if (Math.abs(i.costs[1]) > Message.getCaster(owner4).getStat(6)) {
                Menu mi = Menu.showMessage(GameData.strings[66], 3000L);
                mi.runLoop();
                return;
            }
            Message.setAction(owner4,(byte) 1);
            Message.setSkill(owner4,i);
            Message.setTargetSide(owner4,i.targetSide);
            Message.setTargetRange(owner4,i.targetRange);
            Message.initTarget(owner4);
                        
            if (Message.getMode(owner4) == (byte) 1
                    && (Message.getSelectedIndex(owner4) < 0 || Message.getSelectedIndex(owner4) >= owner4.inventory.length
                    || owner4.inventory[Message.getSelectedIndex(owner4)] == null || owner4.inventory[Message.getSelectedIndex(owner4)].isDead())) {    
                Message.setTargetIndex(owner4,Message.nextTarget(owner4,
                		Message.getSelectedIndex(owner4), 
                		owner4.inventory, 
                		Message.getSelected(owner4).isReady()));
            }
            
            else if (Message.getMode(owner4) == (byte) 0
                    && (Message.getSelectedIndex(owner4) < 0 || Message.getSelectedIndex(owner4) >= Message.getSlots(owner4).length
                    || Message.getSlots(owner4)[Message.getSelectedIndex(owner4)] == null || Message.getSlots(owner4)[Message.getSelectedIndex(owner4)].isDead())) {
                Message.setTargetIndex(owner4,Message.prevTarget(owner4,Message.getSelectedIndex(owner4), Message.getSlots(owner4),Message.getSelected(owner4).isReady()));
            }
        }
        owner.dismiss();
    }
}
