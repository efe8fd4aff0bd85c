/*
 * Shows the logos listed in logoOrder, centered on a white screen, each for more than two seconds,
 * then switches to LoadingScreen. All timing happens in onKey: index -1 means nothing is loaded
 * yet, so the first call loads logoOrder[0], and later calls advance once startTime is over 2000
 * ms old. With order 2, 0, 1 the files are /logo2.png, /logo0.png and /logo1.png.
 */
package app.screen;

import app.ui.Component;
import engine.util.GameUtil;
import main.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {
  public LogoScreen( ) {
    super( ( byte ) 6 );
  }

  public void paint( Graphics buffer ) {
    buffer.setColor( 0xffffff );
    buffer.fillRect( 0, 0, ScreenManager.SCREEN_WIDTH, ScreenManager.SCREEN_HEIGHT );
    if( logo != null )
      buffer.drawImage( logo, ScreenManager.CENTER_X, ScreenManager.CENTER_Y, Graphics.HCENTER |
          Graphics.VCENTER );
  }

  public void update( ) {}

  public void onKey( int keyCode, int repeat ) {
    if( index < 0 ) {
      index = 0;
      logo = GameUtil.loadImage(
          "/logo" + logoOrder[ index ] + ".png" );
      GameUtil.sleep( 100 );
      startTime = System.currentTimeMillis( );
    }
    if( System.currentTimeMillis( ) - startTime > 2000 ) {
      ++index;
      if( index >= logoOrder.length ) {
        changeScreen( new LoadingScreen( ) );
        return;
      }
      logo = GameUtil.loadImage(
          "/logo" + logoOrder[ index ] + ".png" );
      startTime = System.currentTimeMillis( );
    }
  }

  public void onWidgetAdded( Component k ) {}
  public void onWidgetRemoved( Component k ) {}
  public void onWidgetUpdated( Component k ) {}

  private int index = -1;
  private Image logo = null;
  private long startTime = 0;

  private static byte[] logoOrder = new byte[] { 2, 0, 1 };
}
