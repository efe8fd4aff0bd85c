package app.screen;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.Hero;
import app.ui.ListScreen;
import item.ActionItem;

final class ItemSelectMenu extends ListScreen {
    private final Message owner3;

    private ActionItem[] items;
    private Hero source;

    public ItemSelectMenu( Message owner, Hero src ) {
        super();
        owner3 = owner;
        items = null;
        source = null;
        source = src;
    }
    
    protected final void paintItem(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            g.drawString(items[index].name, x, y, 20);
        }
    }
    
    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
    }
    protected final String getSelectedText() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null) {
            return items[selectedIndex].getDescription();
        }
        return null;
    }
    
    protected final void onSelect() {
        ActionItem e = null;
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            e = items[selectedIndex];
        }
        if (e == null) {
        	Message.cancel(owner3);
            owner.dismiss();
            return;
        }
        ActionItem i = (ActionItem)e;
        Message.setAction(owner3,(byte) 2);
        Message.setSkill(owner3,i);
        Message.setTargetSide(owner3,(byte) 1);
        Message.setTargetRange(owner3,i.targetRange);
        
        Message.initTarget(owner3);
        
        if (Message.getSelectedIndex(owner3) < 0 || Message.getSelectedIndex(owner3) >= owner3.inventory.length 
        		|| owner3.inventory[Message.getSelectedIndex(owner3)] == null || owner3.inventory[Message.getSelectedIndex(owner3)].isDead()) {
            Message.setTargetIndex(owner3, Message.prevTarget(owner3, Message.getSelectedIndex(owner3), owner3.inventory, false));
        }
        owner.dismiss();
    }
    
    protected final void onBack() {
    	Message.cancel(owner3);
        owner.dismiss();
    }
    
    public final void activate() {
        items = source.getSkills();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
