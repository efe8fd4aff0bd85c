package app.screen;

import app.game.sprite.GameWorld;
import app.ui.Component;
import app.ui.PathFinder;
import engine.util.GameUtil;
import main.Command;
import main.ScreenManager;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
  public GameScreen( ) {
    super( ( byte ) 2 );
  }

  public void clearStack( ) {
    super.clearStack( );

    GameWorld.startMapId = -1;
    GameWorld.startTileX = 0;
    GameWorld.startTileY = 0;
  }

  private static void restoreState( ) {
    Command addTrigger = GameWorld.findCommand(
        GameWorld.pathFinder.mapId, ( short )-2 );
    if( addTrigger != null ) {
      while( !addTrigger.isDone( ) )
        addTrigger.execute( );
    }
    GameWorld.pendingCommand = GameWorld.findCommand(
        GameWorld.pathFinder.mapId,
        ( short )-1 );
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    BaseScreen.drawLoading( buffer, progress );
  }

  public void update( ) {
    GameWorld.releaseAll( );
    GameWorld.pathFinder = null;
    GameWorld.pendingCommand = null;
    GameWorld.resetWorld( );
    GameWorld.cheatsEnabled = false;

    System.gc( );
    GameUtil.sleep( 100 );
  }

  public void onKey( int keyCode, int repeat ) {
    GameWorld.initLevel( );
    super.setProgress( 30 );
    ScreenManager.screenManager.tick( );

    long startTime = System.currentTimeMillis( );
    GameWorld.pathFinder = new PathFinder( GameWorld.startMapId );

    for( int i = 0; i < GameWorld.heroes.length; ++i )
      GameWorld.heroes[ i ].turnTo(
          GameWorld.heroes[ i ].direction,
          false,
          true );

    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );

    for( int i = 0; i < GameWorld.heroes.length; ++i ) {
      GameWorld.heroes[ i ].posX = GameWorld.startTileX << 4;
      GameWorld.heroes[ i ].posY = GameWorld.startTileY << 4;
    }
    GameWorld.turn = 1;
    GameWorld.lastTypeId = GameWorld.heroes[ 0 ].typeId;
    GameWorld.pathFinder.setLeader( GameWorld.heroes[ 0 ] );
    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );
    TitleScreen2 listener = new TitleScreen2( );
    changeScreen( listener );
    GameWorld.pathFinder.setListener( listener );

    super.setProgress( 100 );
    ScreenManager.screenManager.tick( );

    byte[] data = ( byte[])GameWorld.savedStates.get(
        new Integer( GameWorld.pathFinder.mapId ) );
    if( data != null )
      GameWorld.pathFinder.restore( data );
    GameWorld.pathFinder.load( );
    GameWorld.pathFinder.prepare( );

    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );

    restoreState( );

    GameWorld.pathFinder.finish( );
    System.gc( );
    // keep the loading screen up for at least two seconds
    long elapsed = System.currentTimeMillis( ) - startTime;
    long extra = 2000 - elapsed;
    if( extra <= 0 )
      extra = 100;
    GameUtil.sleep( extra );
  }

  public void onWidgetAdded( Component k ) {}
  public void onWidgetRemoved( Component k ) {}
  public void onWidgetUpdated( Component k ) {}
}
