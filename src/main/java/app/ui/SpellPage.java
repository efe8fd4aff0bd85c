/*
 * Lists a hero's cards by name, with each card's first cost on the right, and lets a card be used
 * through a chain of menus. activate reloads the cards and the row count. onSelect checks a flag
 * bit, asks for an action and compares the cost against one of the hero's stats. It then offers
 * targets by card type and applies the card either to the owner alone or to a chosen hero.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import item.ActionItem;
import javax.microedition.lcdui.Graphics;

/** 
 *  属性（或下属）列表管理界面
 */
public class SpellPage extends ListScreen {
	/**
	 * Only the first label leads anywhere in onSelect; the second closes the menu without effect.
	 */
	private static String[] strs = {GameData.strings[28], GameData.strings[2]};

	private ActionItem[] items = null;
	private Hero model = null;
	
	public SpellPage( Hero model ) {
		this.model = model;
	}

	protected final void paintItem( Graphics g, int index, int x, int y ) {
		if ( items != null && index >= 0 && index < items.length && items[index] != null ) {
			g.drawString( items[index].name, x, y, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	protected final void paintItemExtra( Graphics g,  int index,  int x,  int y ) {
		if ( items != null && index >= 0 && index < items.length && items[index] != null ) {
			g.drawString( String.valueOf( items[index].costs[0] ), x, y, Graphics.TOP | Graphics.RIGHT );
		}
	}
	
	protected final String getSelectedText() {
		if ( items != null && selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex] != null ) {
			return items[selectedIndex].getDescription();
		}
		return null;
	}
	
	/**
	 * Returns null for a missing array or an out-of-range row, and may also return a null element,
	 * which onSelect treats the same way.
	 */
	protected final Object scrollToSelected() {
		if ( items != null && selectedIndex >= 0 && selectedIndex < items.length ) {
			return items[selectedIndex];
		}
		return null;
	}
	
	protected void onSelect() {
		Object sl = scrollToSelected();
		if ( sl == null ) {
			return;
		}
		ActionItem selected = ( ActionItem )sl;
		// 只有第 24 项标志的最低位被置位时才弹出操作菜单
		if ( ( selected.costs[24] & 1 ) != 0 ) {
			Menu res = Menu.create( strs, ( byte )0, ( byte )2, true );
			if ( res.runLoop() == 1 ) {
				String choice = res.getSelection();
				if ( choice != null ) {
					if ( choice.equals( GameData.strings[28] ) ) {
						sl = scrollToSelected();
						if ( sl != null ) {
							ActionItem attrCard = ( ActionItem )sl;
							// Math.abs makes a negative cost count by its size: a cost of -12
							// against a stat of 10 is refused with the message, just as 12 would
							// be.
							if ( Math.abs( ( attrCard ).costs[0] ) > model.getStat( 4 ) ) {
								Menu confirm = Menu.showMessage( GameData.strings[51], 3000L );
                                confirm.runLoop();
							} else {
								String[] targets = null;
								switch ( ( attrCard ).type ) {
								case 0:
									targets = new String[] { GameData.strings[50], GameData.strings[2] };
									break;
								case 1:
									// One entry per hero name plus the closing label last, so
									// three heroes give a four-entry menu.
									targets = new String[GameData.heroes.length + 1];
									for ( int i = 0; i < GameData.heroes.length; ++i ) {
										targets[i] = GameData.heroes[i].name;
									}
									targets[targets.length - 1] = GameData.strings[2];
									break;
								default:
									return;
								}
								res = Menu.create( targets, ( byte )0, ( byte )2, true );
								if ( res.runLoop() == 1 ) {
									choice = res.getSelection();
									if ( choice != null ) {
										if ( choice.equals( GameData.strings[50] ) ) {
											sl = scrollToSelected();
											if ( sl != null && ( ( ActionItem )sl ).type == 0 ) {
												( ( ActionItem )sl ).apply( model, null, GameData.heroes );
											}
										} else {
											for ( int i = 0; i < GameData.heroes.length; ++i ) {
												// Names are matched in hero order and the loop stops
												// at the first hit, so with duplicate names the
												// earlier hero receives the card.
												if ( choice.equals( GameData.heroes[i].name ) ) {
													Hero selHero = GameData.heroes[i];
													sl = scrollToSelected();
													if ( selHero != null && sl != null && ( ( ActionItem )sl ).type == 1 ) {
														( ( ActionItem )sl ).apply( model, selHero, GameData.heroes );
													}
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	protected void onBack() {
		owner.dismiss();
	}
	
	public final void activate() {
		items = model.getCards();
		setItemCount( items == null ? 0 : items.length );
		refreshText();
	}
}
