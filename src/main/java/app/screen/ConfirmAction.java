package app.screen;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.Menu;
import app.ui.ValueList;
import item.Item2;

final class ConfirmAction extends ValueList {
    private final Message owner4;

    public ConfirmAction(Message owner,Hero hero) {
        super(hero);
        owner4 = owner;
    }
    
    protected final void onBack() {
    	Message.cancel(owner4);
        host.close();
    }
    
    protected final void onSelect() {
        Item2 i = (Item2)scrollToSelected();
        if (i == null) {
            Message.cancel(owner4);
        }
        else {
            if (Math.abs(i.costs[0]) > Message.getCaster(owner4).getStat(4)) {
                Menu mi = Menu.createMessage(GameData.messages[51], 3000L);
                mi.show();
                return;
            }
            if (Math.abs(i.costs[1]) > Message.getCaster(owner4).getStat(6)) {
                Menu mi = Menu.createMessage(GameData.messages[66], 3000L);
                mi.show();
                return;
            }
            Message.setAction(owner4,(byte) 1);
            Message.setSkill(owner4,i);
            Message.setTargetSide(owner4,i.targetSide);
            Message.setTargetRange(owner4,i.targetRange);
            Message.initTarget(owner4);
                        
            if (Message.getTargetSide(owner4) == (byte) 1
                    && (Message.getTargetIndex(owner4) < 0 || Message.getTargetIndex(owner4) >= owner4.allies.length
                    || owner4.allies[Message.getTargetIndex(owner4)] == null || owner4.allies[Message.getTargetIndex(owner4)].isDead())) {    
                Message.setTargetIndex(owner4,Message.nextTarget(owner4,
                		Message.getTargetIndex(owner4), 
                		owner4.allies, 
                		Message.getCurrentUnit(owner4).isPlayer()));
            }
            
            else if (Message.getTargetSide(owner4) == (byte) 0
                    && (Message.getTargetIndex(owner4) < 0 || Message.getTargetIndex(owner4) >= Message.getEnemies(owner4).length
                    || Message.getEnemies(owner4)[Message.getTargetIndex(owner4)] == null || Message.getEnemies(owner4)[Message.getTargetIndex(owner4)].isDead())) {
                Message.setTargetIndex(owner4,Message.prevTarget(owner4,Message.getTargetIndex(owner4), Message.getEnemies(owner4),Message.getCurrentUnit(owner4).isPlayer()));
            }
        }
        host.close();
    }
}
