/*
 * Lists one row per equipment slot of a hero, with the slot title on the left and the equipped
 * item's name, or a fallback label, on the right. activate loads the hero's equipped array,
 * refreshes the text and sets the row count to the number of slot titles. Selecting a row opens a
 * small action menu. One action shows a stat comparison inside a single-tab TabView; the other
 * unequips the slot and then reloads the items and the description.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import item.Equipment;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameConfig;

/**
 *  物品栏正式界面
 *
 */
public final class EquipmentPage extends ListScreen {
	/**
	 * Action menu labels: onSelect reacts only to the first two, so picking the third closes the
	 * menu with no effect.
	 */
	private static  String[] s = {GameData.strings[0], GameData.strings[1], GameData.strings[2]};
	
	/** 
	 *  装备列表
	 */
	private Equipment[] items = null;
	
	/** 
	 *  装备查看界面
	 */
	private TabView tabs = null;
	
	public EquipmentPage( Hero itemOwner ) {
		// Field initializers run before this body, so the null initializer on hero declared
		// further down doesn't undo this assignment.
		hero = itemOwner;
	}
	
	/** 
	 *  装备所属的角色
	 */
	private Hero hero = null;
	
	/** 
	 *  绘制某种装备的名称
	 */
	protected final void paintItem( Graphics g,  int index,  int x,  int y ) {
		if ( index >= 0 && index < Hero.titles.length ) {
			g.drawString( Hero.titles[index], x, y, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	/** 
	 *  绘制该栏位上装备的名称
	 */
	protected final void paintItemExtra( Graphics g,  int index,  int x,  int y ) {
		if ( index >= 0 && index < Hero.titles.length ) {
			// The row index goes straight into items, so the array from getEquipped is read as
			// slot-aligned with Hero.titles.
			if ( items != null && items[index] != null ) {
				g.drawString( items[index].name, x, y, Graphics.TOP | Graphics.RIGHT );
			} else {
				g.drawString( GameData.strings[3], x, y, Graphics.TOP | Graphics.RIGHT );
			}
		}
	}
	
	protected final String getSelectedText() {
		if ( items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null ) {
			return items[selectedIndex].getDescription();
		}
		return null;
	}
	
	/** 
	 *  执行查看或卸装操作
	 */
	protected final void onSelect() {
		Menu action = Menu.create( s, ( byte )0, ( byte )2, true );
		if ( action.runLoop() == 1 ) {
			String choice = action.getSelection();
			if ( choice != null ) {
				if ( choice.equals( GameData.strings[0] ) ) {
					tabs = new TabView( new Image[] { GameData.icons[4] },
                                new StatCompareScreen[] { new StatCompareScreen( hero, scrollToSelected() ) },
                               GameConfig.SCREEN_WIDTH,
                                GameConfig.SCREEN_HEIGHT
                       );
					TabView.setBackdrop( TabView.backdrop );
					if ( tabs.runLoop() == 1 ) {
						// Items and description are reloaded only when the tab view's loop returns
						// 1.
						loadItems();
						refreshText();
					}
				} else if ( choice.equals( GameData.strings[1] ) ) {
					hero.unequip( scrollToSelected() );
					loadItems();
					refreshText();
				}
			}
		}
	}
	
	protected void onBack() {
		owner.dismiss();
	}
	
	public final void activate() {
		loadItems();
		refreshText();
		setItemCount( Hero.titles.length );
	}

	/** 
	 *  返回选中栏位对应的装备类型
	 */
	private byte scrollToSelected() {
		return Hero.indices[selectedIndex];
	}
	
	private void loadItems() {
		items = hero.getEquipped();
	}
	
}
