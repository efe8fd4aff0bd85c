package app.screen;

import app.game.sprite.GameData;
import app.ui.Component;
import app.ui.PurchaseMenu;
import app.ui.TabView;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import main.GameConfig;
import main.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen2 extends BaseScreen
    implements GameConfig
{
  public TitleScreen2( ) {
    super( ( byte ) 3 );
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    super.paintStack( buffer );
  }

  public void clearStack( ) {
    super.clearStack( );
    TabView.setBackdrop( ( Image )null );
  }

  public void update( ) {
    System.gc( );
    GameUtil.sleep( 100L );
    BaseScreen.pushWidget( GameData.stage );
  }

  public void onKey( int keyCode, int repeat ) {
    BaseScreen.updateStack( );
    Component k = ( Component ) BaseScreen.getScreenStack( ).peek( );
    k.onKey( keyCode, repeat );
    if( GameData.pendingCommand != null ) {
      GameData.pendingCommand.execute( );
      if( (GameData.pendingCommand == null) ||
          GameData.pendingCommand  != null &&  GameData.pendingCommand.isDone( ) ) {
         GameData.pendingCommand = null;
         GameData.resetWorld( );
      }
    }
  }

  public void onWidgetAdded( Component k ) {
    k.dismiss( );
  }

  public void onWidgetRemoved( Component k ) {
    BaseScreen.removeWidget( k );
  }

  public void onWidgetUpdated( Component k ) {
    if( GameData.pendingCommand != null )
      return;
    if( k == GameData.stage ) {
      TabView tabView = new TabView(
          new Image[] { ResourceLoader.open( "/c.pak" ).loadImage(
          "s0.png" ) }, new PurchaseMenu[] { new PurchaseMenu( ) }, ScreenManager.SCREEN_WIDTH, ScreenManager.SCREEN_HEIGHT );
      TabView.setBackdrop( GameUtil.loadImage( "/bg.png" ) );
      tabView.setListener( this );
      BaseScreen.pushWidget( tabView );
    }
  }
}
