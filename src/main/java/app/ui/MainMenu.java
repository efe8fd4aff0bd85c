/*
 * Draws a horizontal bar of five labelled slots with a pointer under the current one, and lets the
 * player cycle, open or dismiss it. The constructor loads four images from a resource pack and
 * sizes the bar to the screen width and the background's height. paint then lays the background,
 * the pointer, the label strips, a bevelled border, the corner pieces, the banner and the side
 * rules over one another. onKey acts only while state is 1, and getSelection returns the label of
 * the current slot.
 */
package app.ui;

import app.game.sprite.GameData;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameConfig;

/**
 *  主角色菜单
 */
public final class MainMenu extends SlideTransition {
	/** 
	 *  菜单标题 
	 */
	private static final String[] menuLabels = {
		GameData.strings[7], GameData.strings[8], GameData.strings[0], GameData.strings[9], GameData.strings[11]
   };

	/** 
	 *  当前选择对应的下标
	 */
	private int selected = 0;
	
	private Image background = null;
	private Image tabText = null;
	private Image pointer = null;
	private Image bannerImage = null;
	
	public MainMenu() {
		super( ( byte )4 );
		ResourceLoader pak = ResourceLoader.open( "/c.pak" );
		background = pak.getImage( "mmbg.png" );
		tabText = pak.getImage( "mmtext.png" );
		pointer = pak.getImage( "mmp.png" );
		bannerImage = pak.getImage( "mm2.png" );
		super.width = GameConfig.SCREEN_WIDTH;
		// Height comes from the background image, so the borders and vertical centring in paint
		// follow that image.
		super.height = background.getHeight();
	}
	
	public final void layout() {
		background = null;
		tabText = null;
		pointer = null;
		bannerImage = null;
	}
	
	/** 
	 *  绘制菜单
	 *  @param x 左上角X坐标
	 *  @param y 左上角Y坐标
	 */
	public final void paint( Graphics g, int x, int y ) {
		g.drawImage( background, x, y, Graphics.TOP | Graphics.LEFT );
		// Slot centres sit at (i + 1) * width / 6 for the five labels: with width 240 that gives
		// 40, 80, 120, 160 and 200. The pointer is drawn under the selected slot before the labels
		// go over it.
		g.drawImage( pointer, x + ( selected + 1 ) * super.width / ( menuLabels.length + 1 ),
                        y + super.height / 2, Graphics.VCENTER | Graphics.HCENTER
               );
		for ( int i = 0; i < menuLabels.length; ++i ) {
			// tabText holds the labels side by side in equal strips, and strip i starts at i *
			// (imageWidth / 5). An image 203 pixels wide therefore yields 40-pixel strips and
			// leaves its last 3 pixels unused.
			GameUtil.drawRegion( g, tabText, 
							  tabText.getWidth() / menuLabels.length * i, 0, tabText.getWidth() / menuLabels.length,
                              tabText.getHeight(), x + ( i + 1 ) * super.width / ( menuLabels.length + 1 ),
                               y + super.height / 2, Graphics.VCENTER | Graphics.HCENTER
                      );
		}
		g.setColor( 0x000000 );
		// drawRect covers width + 1 pixels, so width - 1 spans exactly the bar. Each following
		// rectangle is inset one pixel and is two narrower, which gives a four-line bevel.
		g.drawRect( x, y, super.width - 1, super.height - 1 );
		g.setColor( 0x845921 );
		g.drawRect( x + 1, y + 1, super.width - 3, super.height - 3 );
		g.setColor( 0xd0b464 );
		g.drawRect( x + 2, y + 2, super.width - 5, super.height - 5 );
		g.setColor( 0x523010 );
		g.drawRect( x + 3, y + 3, super.width - 7, super.height - 7 );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(), Menu.frameImage.getHeight(), 0, x, y,
				Graphics.TOP | Graphics.LEFT
		);
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(), Menu.frameImage.getHeight(), 2,
								x + super.width, y, Graphics.TOP | Graphics.RIGHT
                      );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(), Menu.frameImage.getHeight(), 6, x,
                               y + super.height - 1, Graphics.BOTTOM | Graphics.LEFT
               );
		GameUtil.drawRegion( g, Menu.frameImage, 0, 0, Menu.frameImage.getWidth(), Menu.frameImage.getHeight(), 3,
								x + super.width, y + super.height - 1, Graphics.BOTTOM | Graphics.RIGHT
                      );
		g.drawImage( bannerImage, x + super.width / 2, y, Graphics.TOP | Graphics.HCENTER );
		g.setColor( 0xb59a52 );
		g.drawLine( x + 4, y + 4, x + 4, y + super.height - 7 );
		// The side rules sit 4, 5 and 6 pixels in from each edge, just inside the four border
		// rectangles.
		g.drawLine( x + super.width - 4, y + 4, x + super.width - 4, y + super.height - 7 );
		g.setColor( 0x845921 );
		g.drawLine( x + 5, y + 4, x + 5, y + super.height - 7 );
		g.drawLine( x + super.width - 5, y + 4, x + super.width - 5, y + super.height - 7 );
		g.setColor( 0x000000 );
		g.drawLine( x + 6, y + 4, x + 6, y + super.height - 7 );
		g.drawLine( x + super.width - 6, y + 4, x + super.width - 6, y + super.height - 7 );
	}
	
	/** 
	 *  返回字串<br>
	 *  当前的选择
	 */
	public final String getSelection() {
		return menuLabels[selected];
	}
	
	public final void onKey( int keyCode, int action ) {
		if ( state != 1 ) {
			return;
		}
		switch ( keyCode ) {
		case -6:
		case 53:
			super.notifyOpen();
			break;
		case -7:
			dismiss();
			break;
		case 52:
			// Adding the length before the modulo keeps the index non-negative: from 0 this yields
			// (0 - 1 + 5) % 5 = 4, wrapping to the last slot.
			selected = ( selected - 1 + menuLabels.length ) % menuLabels.length;
			break;
		case 54:
			selected = ( selected + 1 ) % menuLabels.length;
			break;
		}
	}
}
