package app.screen;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.Hero;
import app.ui.ListScreen;
import item.Item2;

final class ItemSelectMenu extends ListScreen {
    private final Message owner3;

    private Item2[] items;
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
        Item2 e = null;
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            e = items[selectedIndex];
        }
        if (e == null) {
        	Message.cancel(owner3);
            host.close();
            return;
        }
        Item2 i = (Item2)e;
        Message.setAction(owner3,(byte) 2);
        Message.setItem(owner3,i);
        Message.setTargetSide(owner3,(byte) 1);
        Message.setTargetRange(owner3,i.targetRange);
        
        Message.initTarget(owner3);
        
        if (Message.getTargetIndex(owner3) < 0 || Message.getTargetIndex(owner3) >= owner3.allies.length 
        		|| owner3.allies[Message.getTargetIndex(owner3)] == null || owner3.allies[Message.getTargetIndex(owner3)].isDead()) {
            Message.setTargetIndex(owner3, Message.prevTarget(owner3, Message.getTargetIndex(owner3), owner3.allies, false));
        }
        host.close();
    }
    
    protected final void onBack() {
    	Message.cancel(owner3);
        host.close();
    }
    
    public final void activate() {
        items = source.getSkills();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
