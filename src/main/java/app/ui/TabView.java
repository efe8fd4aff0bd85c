/*
 * Hosts a row of tab thumbnails above one active Page, centred on the screen. The constructor
 * hands each page its owner and inner size and activates the first page. onKey cycles the current
 * index with wrap-around and reactivates, passing any other key to the current page. paint fills
 * the background from the shared static backdrop or a solid colour, then draws the tab strip and
 * the current page inset below it. It finishes with a bevelled border and corner pieces over the
 * page edges.
 */
package app.ui;

import app.game.sprite.GameData;
import engine.util.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameConfig;

/** 
 *  标签页视图
 * 
 */
public final class TabView extends SlideTransition {
	private Image[] thumbnails = null;
	
	/** 
	 *  标签缩略图之间的水平间距
	 */
	private int thumbSpacing = 0;
	private Page[] pages = null;
	private int current = 0;

	/**
	 * 背景图，为空时使用纯色填充
	 */
	protected static Image backdrop = null;
	
	/**
	 * 创建一个并初始化新的标签页
	 * @param thumbnails 标题缩略图
	 * @param pages 标签页
	 * @param width 标签页宽
	 * @param height 标签页高
	 */
	public TabView( Image[] thumbnails, Page[] pages, int width, int height ) {
		super( ( byte )4 );
		super.width = width;
		super.height = height;
		// Centres the view: on a 240-wide screen a 200-wide view gets targetX (240 - 200) / 2 =
		// 20, and the same rule sets top and targetY vertically.
		super.targetX = ( GameConfig.SCREEN_WIDTH - width ) / 2;
		super.top = ( GameConfig.SCREEN_HEIGHT - height ) / 2;
		super.targetY = super.top;
		this.thumbnails = thumbnails;
		if ( this.thumbnails.length == 1 ) {
			// A single tab gets the full width as spacing. This avoids dividing by zero below, and
			// it steers paintThumbnails to its side-by-side branch unless the tab image is wider
			// than the view.
			thumbSpacing = width;
		} else {
			// Spreads the tabs so the last one ends at the right inner edge: width 240, a 40-pixel
			// tab and 3 thumbnails give (240 - 8 - 40) / 2 = 96.
			thumbSpacing = ( width - 8 - GameData.tabSelected.getWidth() ) / ( this.thumbnails.length - 1 );
		}
		this.pages = pages;
		for ( int i = 0; i < pages.length; ++i ) {
			pages[i].setOwner( this );
			// Page size matches the origin used by paintCurrent: four pixels in from each side,
			// below the tab strip.
			pages[i].setWidth( width - 8 );
			pages[i].setHeight( height - GameData.tabSelected.getHeight() - 8 );
		}
		// The first page is activated already at construction, before any key press.
		updateCurrent();
	}
	
	public static void setBackdrop( Image img ) {
		backdrop = img;
	}
	
	public final void layout() {
		thumbnails = null;
	}
	
	/** 
	 *  更新所选选项卡
	 */
	private void updateCurrent() {
		if ( pages != null && current >= 0 && current < pages.length && pages[current] != null ) {
			pages[current].activate();
		}
	}
	
	public final void onKey( int keyCode, int action ) {
		if ( state != 1 ) {
			return;
		}
		switch ( keyCode ) {
		case 52:
			// The index wraps over the thumbnail count, so pages and thumbnails are indexed in
			// parallel; with 3 tabs, stepping back from 0 gives 2. An index past pages.length
			// activates nothing.
			current = ( current - 1 + thumbnails.length ) % thumbnails.length;
			updateCurrent();
			break;
		case 54:
			current = ( current + 1 ) % thumbnails.length;
			updateCurrent();
			break;
		default:
			if ( pages != null && current >= 0 && current < pages.length && pages[current] != null ) {
				pages[current].onKey( keyCode, action );
			}
			break;
		}
	}
	
	public final void paint( Graphics g, int x, int y ) {
		// With a backdrop the whole area, tab strip included, is filled. Two copies of the image
		// meet at the horizontal centre, one anchored by its right edge and one by its left, with
		// different transform arguments.
		if ( backdrop != null ) {
			g.setColor( 0x29180d );
			g.fillRect( x, y, super.width, super.height );
			GameUtil.drawRegion( g, backdrop, 0, 0, backdrop.getWidth(), backdrop.getHeight(), 2,
								x + super.width / 2,
                                y + super.height / 2, Graphics.RIGHT | Graphics.VCENTER
                       );
			GameUtil.drawRegion( g, backdrop, 0, 0, backdrop.getWidth(), backdrop.getHeight(), 0,
								  x + super.width / 2, y + super.height / 2, Graphics.LEFT | Graphics.VCENTER
                      );
		} else {
			// Without a backdrop only the area below the tab strip is filled, which leaves the
			// strip's background unpainted.
			g.setColor( 0x2c1a0e );
			g.fillRect( x, y + GameData.tabSelected.getHeight(),
                         		super.width, super.height - GameData.tabSelected.getHeight()
               );
		}
		paintThumbnails( g, x, y );
		// The page is drawn before the border, so the rectangles and corners overlay its edges.
		paintCurrent( g, x + 4, y + GameData.tabSelected.getHeight() + 4 );
		g.setColor( 0x391018 );
		g.drawRect( x, y + GameData.tabSelected.getHeight(),
                        super.width - 1, super.height - GameData.tabSelected.getHeight() - 1
               );
		g.setColor( 0x614121 );
		g.drawRect( x + 1, y + GameData.tabSelected.getHeight() + 1,
                        super.width - 3, super.height - GameData.tabSelected.getHeight() - 3
               );
		g.drawRect( x + 2, y + GameData.tabSelected.getHeight() + 2,
					super.width - 5, super.height - GameData.tabSelected.getHeight() - 5
                      );
		g.setColor( 0x78522b );
		g.drawRect( x + 3, y + GameData.tabSelected.getHeight() + 3,
                         		super.width - 7, super.height - GameData.tabSelected.getHeight() - 7
               );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(),
							    Menu.frameImage.getHeight(), 0, x, y + GameData.tabSelected.getHeight(),
                               Graphics.TOP | Graphics.LEFT
                      );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(),
								  Menu.frameImage.getHeight(), 2, x + super.width,
                                   y + GameData.tabSelected.getHeight(), Graphics.TOP | Graphics.RIGHT
                      );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(),
                                   Menu.frameImage.getHeight(), 6, x,
								   y + super.height, Graphics.BOTTOM | Graphics.LEFT
                      );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(),
							Menu.frameImage.getHeight(), 3, x + super.width,
							y + super.height, Graphics.BOTTOM | Graphics.RIGHT
                      );
	}
	
	/** 
	 *  绘制缩略图和边框
	 */
	private void paintThumbnails( Graphics g, int x, int y ) {
		if ( thumbnails != null ) {
			if ( thumbSpacing < GameData.tabSelected.getWidth() ) {
				// 间距不足时从右向左叠放未选中的标签，选中的标签最后绘制在最上层
				for ( int i = thumbnails.length - 1; i >= 0; --i ) {
					if ( current != i ) {
						// Right-anchoring at x + width - 4 - (n - 1 - i) * spacing equals the
						// left-anchored x + 4 + i * spacing used for the selected tab whenever the
						// spacing division was exact, so the selected tab covers its own slot.
						g.drawImage( GameData.tabNormal, x + 4 + super.width - 8 - ( thumbnails.length - 1 - i )
                                 * thumbSpacing, y,
                                Graphics.TOP | Graphics.RIGHT
                       );
						g.drawImage( thumbnails[i], x + 4 + super.width - 8 - ( thumbnails.length - 1 - i )
                                 * thumbSpacing - GameData.tabSelected.getWidth() / 2,
								 y + GameData.tabSelected.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER
                       			);
					}
				}
				g.drawImage( GameData.tabSelected, x + 4 + current * thumbSpacing, y,
                                Graphics.TOP | Graphics.LEFT
                       );
				g.drawImage( thumbnails[current],
								 x + 4 + current * thumbSpacing + GameData.tabSelected.getWidth() / 2,
                                 y + GameData.tabSelected.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER
                       );
			} else {
				// With enough room, tabs are laid side by side one tab width apart rather than at
				// thumbSpacing.
				for ( int i = 0; i < thumbnails.length; ++i ) {
					if ( current == i ) {
						g.drawImage( GameData.tabSelected, x + 4 + i * GameData.tabSelected.getWidth(),
										  y, Graphics.TOP | Graphics.LEFT
                              );
					} else {
						g.drawImage( GameData.tabNormal, x + 4 + i * GameData.tabNormal.getWidth(), y,
									  Graphics.TOP | Graphics.LEFT
                              );
					}
					g.drawImage( thumbnails[i], x + 4 + i * GameData.tabSelected.getWidth() + GameData.tabSelected.getWidth() / 2,
								  y + GameData.tabSelected.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER
                       		);
				}
			}	
		}
	}
	
	/** 
	 *  绘制当前选中的标签
	 */
	private void paintCurrent( Graphics g, int x, int y ) {
		if ( pages != null && current >= 0 && current < pages.length && pages[current] != null ) {
			pages[current].draw( g, x, y );
		}
	}
	
	public final String getSelection() {
		// Always null; EquipmentPage reads only the runLoop result from a TabView.
		return null;
	}
	
}
