/*
 * Loading screen for entering the game world. update releases the previous stage and world state,
 * and onKey then builds a GameMap for GameData.startMapId and places every hero on the start tile.
 * It then switches to a new MapScreen, applies any per-map data saved in GameData.extraData, runs
 * the map's startup commands and waits so the screen stays up for a minimum time. Each progress
 * change is followed by a ScreenManager tick.
 */
package app.screen;

import app.game.sprite.GameData;
import app.ui.Component;
import app.ui.GameMap;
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

    GameData.startMapId = -1;
    GameData.startTileX = 0;
    GameData.startTileY = 0;
  }

  /**
   * The command with id -2 is run to completion at once by looping execute until isDone; the
   * command with id -1 is only stored as pendingCommand, which MapScreen.onKey advances by one
   * execute per key call.
   */
  private static void restoreState( ) {
    Command addTrigger = GameData.findCommand(
        GameData.stage.mapId, ( short )-2 );
    if( addTrigger != null ) {
      while( !addTrigger.isDone( ) )
        addTrigger.execute( );
    }
    GameData.pendingCommand = GameData.findCommand(
        GameData.stage.mapId,
        ( short )-1 );
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    BaseScreen.drawLoading( buffer, progress );
  }

  public void update( ) {
    GameData.releaseAll( );
    GameData.stage = null;
    GameData.pendingCommand = null;
    GameData.resetWorld( );
    GameData.cheatsEnabled = false;

    System.gc( );
    GameUtil.sleep( 100 );
  }

  public void onKey( int keyCode, int repeat ) {
    GameData.initLevel( );
    super.setProgress( 30 );
    ScreenManager.screenManager.tick( );

    long startTime = System.currentTimeMillis( );
    GameData.stage = new GameMap( GameData.startMapId );

    for( int i = 0; i < GameData.heroes.length; ++i )
      GameData.heroes[ i ].turnTo(
          GameData.heroes[ i ].direction,
          false,
          true );

    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );

    for( int i = 0; i < GameData.heroes.length; ++i ) {
      // Tile coordinates become positions by shifting left 4, that is times 16: start tile (3, 5)
      // puts every hero at (48, 80).
      GameData.heroes[ i ].posX = GameData.startTileX << 4;
      GameData.heroes[ i ].posY = GameData.startTileY << 4;
    }
    GameData.turn = 1;
    GameData.playerId = GameData.heroes[ 0 ].typeId;
    GameData.stage.setLeader( GameData.heroes[ 0 ] );
    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );
    MapScreen listener = new MapScreen( );
    changeScreen( listener );
    GameData.stage.setListener( listener );

    super.setProgress( 100 );
    ScreenManager.screenManager.tick( );

    byte[] data = ( byte[])GameData.extraData.get(
        new Integer( GameData.stage.mapId ) );
    // Maps without an entry in extraData skip restore and go straight to load and prepare.
    if( data != null )
      GameData.stage.restore( data );
    GameData.stage.load( );
    GameData.stage.prepare( );

    super.addProgress( 10 );
    ScreenManager.screenManager.tick( );

    restoreState( );

    GameData.stage.finish( );
    System.gc( );
    // keep the loading screen up for at least two seconds
    long elapsed = System.currentTimeMillis( ) - startTime;
    long extra = 2000 - elapsed;
    // If loading already took two seconds or more, the wait is still 100 ms; with 1500 ms elapsed
    // the wait is 500 ms.
    if( extra <= 0 )
      extra = 100;
    GameUtil.sleep( extra );
  }

  public void onWidgetAdded( Component k ) {}
  public void onWidgetRemoved( Component k ) {}
  public void onWidgetUpdated( Component k ) {}
}
