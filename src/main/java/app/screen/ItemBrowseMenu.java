package app.screen;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.ListScreen;
import app.ui.Menu;
import item.Item2;

//物品浏览菜单
final class ItemBrowseMenu extends ListScreen  {
	//消息体
    private final Message owner2;

    private Item2[] items;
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
        Item2 item = null;
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            item = items[selectedIndex];
        }
        
        if (item == null) {
        	Message.cancel(owner2);
            host.close();
            return;
        }
        Item2 i = (Item2)item;
        
        if (Math.abs(i.costs[1]) > Message.getCaster(owner2).getStat(6)) {
            Menu mi = Menu.createMessage(GameData.messages[66], 3000L);
            mi.show();
            return;
        }
        Message.setAction(owner2,(byte) 5);
        Message.setSkill(owner2,i);
        Message.setTargetSide(owner2,i.targetSide);
        Message.setTargetRange(owner2,i.targetRange);
        
        Message.initTarget(owner2);
        
        if (Message.getTargetSide(owner2) == (byte) 1
                && (Message.getTargetIndex(owner2) < 0 || Message.getTargetIndex(owner2) >= owner2.allies.length
                || owner2.allies[Message.getTargetIndex(owner2)] == null || owner2.allies[Message.getTargetIndex(owner2)].isDead())) {    
            Message.setTargetIndex(owner2, Message.nextTarget(owner2, 
            		Message.getTargetIndex(owner2), 
            		owner2.allies, 
            		Message.getCurrentUnit(owner2).isPlayer()));
        }
        else if (Message.getTargetSide(owner2) == (byte) 0
                && (Message.getTargetIndex(owner2) < 0 || Message.getTargetIndex(owner2) >= Message.getEnemies(owner2).length
                || Message.getEnemies(owner2)[Message.getTargetIndex(owner2)] == null || Message.getEnemies(owner2)[Message.getTargetIndex(owner2)].isDead())) {
            Message.setTargetIndex(owner2, Message.prevTarget(owner2, Message.getTargetIndex(owner2), Message.getEnemies(owner2), Message.getCurrentUnit(owner2).isPlayer()));
        }       
        host.close();
    }
    
    
    protected final void onBack() {
      Message.cancel(owner2);
        host.close();
    }
    
    public final void activate() {
        items = source.getItems();
        setItemCount((items == null) ? 0 : items.length);
        refreshText();
    }
}
