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
    private final Message owner2;

    private ActionItem[] items;
    private Hero source;
    public ItemBrowseMenu( Message owner, Hero src ) {
        super();
        owner2 = owner;
        items = null;
        source = null;
        source = src;
    }
    protected final void paintItem(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            g.drawString(items[index].name, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    protected final void paintItemExtra(Graphics g, int index, int x, int y) {
        if (items != null && index >= 0 && index < items.length && items[index] != null) {
            g.drawString(String.valueOf(items[index].costs[1]), x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
    protected final String getSelectedText() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null) {
            return items[selectedIndex].getDescription();
        }
        return null;
    }
    protected final void onSelect() {
        ActionItem item = null;
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            item = items[selectedIndex];
        }
        
        if (item == null) {
        	Message.cancel(owner2);
            owner.dismiss();
            return;
        }
        ActionItem i = (ActionItem)item;
        
        if (Math.abs(i.costs[1]) > Message.getCaster(owner2).getStat(6)) {
            Menu mi = Menu.showMessage(GameData.strings[66], 3000L);
            mi.runLoop();
            return;
        }
        Message.setAction(owner2,(byte) 5);
        Message.setSkill(owner2,i);
        Message.setTargetSide(owner2,i.targetSide);
        Message.setTargetRange(owner2,i.targetRange);
        
        Message.initTarget(owner2);
        
        if (Message.getMode(owner2) == (byte) 1
                && (Message.getSelectedIndex(owner2) < 0 || Message.getSelectedIndex(owner2) >= owner2.inventory.length
                || owner2.inventory[Message.getSelectedIndex(owner2)] == null || owner2.inventory[Message.getSelectedIndex(owner2)].isDead())) {    
            Message.setTargetIndex(owner2, Message.nextTarget(owner2, 
            		Message.getSelectedIndex(owner2), 
            		owner2.inventory, 
            		Message.getSelected(owner2).isReady()));
        }
        else if (Message.getMode(owner2) == (byte) 0
                && (Message.getSelectedIndex(owner2) < 0 || Message.getSelectedIndex(owner2) >= Message.getSlots(owner2).length
                || Message.getSlots(owner2)[Message.getSelectedIndex(owner2)] == null || Message.getSlots(owner2)[Message.getSelectedIndex(owner2)].isDead())) {
            Message.setTargetIndex(owner2, Message.prevTarget(owner2, Message.getSelectedIndex(owner2), Message.getSlots(owner2), Message.getSelected(owner2).isReady()));
        }       
        owner.dismiss();
    }
    
    
    protected final void onBack() {
      Message.cancel(owner2);
        owner.dismiss();
    }
    
    public final void activate() {
        items = source.getItems();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
