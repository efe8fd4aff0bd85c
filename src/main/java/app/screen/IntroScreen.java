/*
 * Shows GameData.strings[68] one character at a time and leaves for TitleScreen on key code 53 or
 * -6; update first releases and clears any current stage and game state.
 */
package app.screen;

import app.game.sprite.GameData;
import app.ui.Component;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends BaseScreen {
  public IntroScreen( ) {
    super( ( byte ) 7 );
    text = GameData.strings[ 68 ];
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    buffer.setColor( 0xffffff );
    buffer.drawString( text.substring( 0, charCount ), 0, 0, Graphics.TOP | Graphics.LEFT );
  }

  public void update( ) {
    if( GameData.stage != null ) {
      GameData.stage.release( );
      GameData.stage.reset( );
      GameData.stage = null;
    }
    GameData.clearState( );
  }

  public void onKey( int keyCode, int repeat ) {
    // reveal one more character every 200 ms
    if( charCount < text.length( ) ) {
      // A call that reveals a character returns without reading the key, but between reveals the
      // key is still checked, so the text can be skipped before it is fully shown.
      if( lastCharTime + 200L < System.currentTimeMillis( ) ) {
        ++charCount;
        lastCharTime = System.currentTimeMillis( );
        return;
      }
    }
    if( keyCode == 53 || keyCode == -6 )
      changeScreen( new TitleScreen( ) );
  }

  public void onWidgetAdded( Component k ) {}
  public void onWidgetRemoved( Component k ) {}
  public void onWidgetUpdated( Component k ) {}

  private int charCount = 0;
  private long lastCharTime = 0;
  private String text = null;
}
