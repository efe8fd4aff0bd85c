/*
 * Startup loader that fills GameData in one pass inside onKey: text lines, word-split tips,
 * tables, icons, new-game data, images from /ic.pak, sprite sheets and the save-slot height,
 * raising progress between steps. While loading is true, paint shows the progress bar; once it is
 * cleared, paint draws the widget stack, which is where the on/off menu at the end appears. The
 * menu's answer sets GameData.toggles[0], then the screen changes to TitleScreen and
 * GameData.finishLoad runs.
 */
package app.screen;

import app.game.sprite.GameData;
import app.game.sprite.SaveData;
import app.ui.ItemListScreen;
import app.ui.Component;
import app.ui.Menu;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import engine.anim.SpriteSheet;
import main.GameConfig;
import main.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen
    implements GameConfig
{
  public LoadingScreen( ) {
    super( ( byte ) 5 );
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    if( loading )
      BaseScreen.drawLoading( buffer, progress );
    else
      super.paintStack( buffer );
  }

  public void update( ) {}

  public void onKey( int keyCode, int repeat ) {
    loading = true;
    // GameData.strings must be filled before the menu labels below read entries 57, 58 and 70.
    GameData.strings = GameUtil.readLines( "/t.dat" );
    GameData.initData( );
    super.setProgress( 30 );
    ScreenManager.screenManager.tick( );
    String[] tips = GameUtil.readLines( "/tips.dat" );
    // If the tips file yields null, GameData.tips keeps its old value; otherwise each tip is split
    // by GameUtil.splitWords with the font and the screen width.
    if( tips != null ) {
      GameData.tips = new String[ tips.length ][ ];
      for( int i = 0; i < tips.length; ++i )
        GameData.tips[ i ] =
            GameUtil.splitWords(
                tips[ i ],
                GameUtil.font,
                ScreenManager.SCREEN_WIDTH );

    }
    super.setProgress( 40 );
    ScreenManager.screenManager.tick( );

    GameData.initTables( );
    super.setProgress( 60 );
    ScreenManager.screenManager.tick( );
    GameData.loadIcons( );
    super.setProgress( 75 );
    ScreenManager.screenManager.tick( );
    GameData.loadNewGameData( );
    super.setProgress( 80 );
    ScreenManager.screenManager.tick( );

    ResourceLoader pack = ResourceLoader.open( "/ic.pak" );
    Menu.frameImage = pack.getImage( "border.png" );
    GameData.digitImage = pack.getImage( "num1.png" );
    // The digit strip is cut into ten equal cells, so an 80-pixel-wide num1.png gives digitWidth
    // 8; the star strip below is cut into five.
    GameData.digitWidth = GameData.digitImage.getWidth( )/10;
    GameData.smallDigitImage = pack.getImage( "num2.png" );
    GameData.smallDigitWidth = GameData.smallDigitImage.getWidth( )/10;
    GameData.panelImage = pack.getImage( "nm.png" );
    GameData.barFrameImage = pack.getImage( "nl.png" );
    GameData.starImage = pack.getImage( "sign.png" );
    GameData.starWidth = GameData.starImage.getWidth( )/5;
    GameData.statImage = pack.getImage( "st.png" );
    GameData.slashIcon = pack.getImage( "slash.png" );
    GameData.textImage = pack.getImage( "text.png" );
    GameData.elementsImage = pack.getImage( "elements.png" );
    GameData.coinIcon = pack.getImage( "money.png" );

    GameData.heroIcons = new Image[ 4 ];
    for( int i = 0; i < GameData.heroIcons.length; ++i ) {
      GameData.heroIcons[ i ] =
          pack.getImage( "n" + i + ".png" );
    }

    // One image per ItemListScreen.SEQUENCE entry, in the same order; MapScreen uses this array as
    // the tabs for the item pages it builds from SEQUENCE.
    GameData.itemImages = new Image[ ItemListScreen.SEQUENCE.length ];
    for( int i = 0; i < GameData.itemImages.length; ++i ) {
      GameData.itemImages[ i ] =
          pack.getImage( "i" + ItemListScreen.SEQUENCE[ i ] + ".png" );
    }

    GameData.numGreenImage = pack.getImage( "numg.png" );
    GameData.numRedImage = pack.getImage( "numr.png" );
    GameData.tabSelected = pack.getImage( "o.png" );
    GameData.tabNormal = pack.getImage( "r.png" );
    GameData.meImage = pack.getImage( "me.png" );
    // This image is read from its own file instead of from /ic.pak.
    GameData.inImage = GameUtil.loadImage( "/in.png" );
    GameData.taImage = pack.getImage( "ta.png" );
    super.setProgress( 90 );
    ScreenManager.screenManager.tick( );

    GameData.spriteSheets = new SpriteSheet[ 0x4 ];
    GameData.spriteSheets[ 0 ] = SpriteSheet.load( "r0" );
    GameData.spriteSheets[ 1 ] = SpriteSheet.load( "r1" );
    GameData.spriteSheets[ 2 ] = SpriteSheet.load( "r2" );
    super.setProgress( 95 );
    ScreenManager.screenManager.tick( );

    // Slot height is 58 plus GameUtil.slotSpacing plus both digit image heights; with spacing 4
    // and digit heights 12 and 8 it is 82.
    SaveData.slotHeight = 58 + GameUtil.slotSpacing +
	    GameData.digitImage.getHeight( ) + GameData.smallDigitImage.getHeight( );

    super.setProgress( 100 );
    ScreenManager.screenManager.tick( );

    // Clearing the flag before the menu opens switches paint from the progress bar to the widget
    // stack, so the menu is drawn.
    loading = false;

    // ask whether the first option is switched on
    Menu confirmer = Menu.create( new String[] {
        GameData.strings[ 70 ] + GameData.strings[ 57 ],
        GameData.strings[ 70 ] + GameData.strings[ 58 ] }, ( byte )0, ( byte )4, false );
    confirmer.runLoop( );
    String selection = confirmer.getSelection( );
    // No selection leaves toggles[0] unchanged; any selection other than the first label sets it
    // false.
    if( selection != null ) {
      if( selection.equals(
          GameData.strings[ 70 ] + GameData.strings[ 57 ] ) )
        GameData.toggles[ 0 ] = true;
      else
        GameData.toggles[ 0 ] = false;
    }

    changeScreen( new TitleScreen( ) );
    GameData.finishLoad( );
  }

  public void onWidgetAdded( Component k ) {}

  public void onWidgetRemoved( Component k ) {
    BaseScreen.removeWidget( k );
  }

  public void onWidgetUpdated( Component k ) {}
  private boolean loading = false;
}
