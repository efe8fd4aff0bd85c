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
    GameData.strings = GameUtil.readLines( "/t.dat" );
    GameData.initData( );
    super.setProgress( 30 );
    ScreenManager.screenManager.tick( );
    String[] tips = GameUtil.readLines( "/tips.dat" );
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
    GameData.initSheets( );
    super.setProgress( 75 );
    ScreenManager.screenManager.tick( );
    GameData.initSprites( );
    super.setProgress( 80 );
    ScreenManager.screenManager.tick( );

    ResourceLoader pack = ResourceLoader.open( "/ic.pak" );
    Menu.frameImage = pack.getImage( "border.png" );
    GameData.numImage1 = pack.getImage( "num1.png" );
    GameData.numWidth1 = GameData.numImage1.getWidth( )/10;
    GameData.numImage2 = pack.getImage( "num2.png" );
    GameData.numWidth2 = GameData.numImage2.getWidth( )/10;
    GameData.nmImage = pack.getImage( "nm.png" );
    GameData.nlImage = pack.getImage( "nl.png" );
    GameData.signImage = pack.getImage( "sign.png" );
    GameData.signWidth = GameData.signImage.getWidth( )/5;
    GameData.statImage = pack.getImage( "st.png" );
    GameData.slashImage = pack.getImage( "slash.png" );
    GameData.textImage = pack.getImage( "text.png" );
    GameData.elementsImage = pack.getImage( "elements.png" );
    GameData.moneyImage = pack.getImage( "money.png" );

    GameData.digitImages = new Image[ 4 ];
    for( int i = 0; i < GameData.digitImages.length; ++i ) {
      GameData.digitImages[ i ] =
          pack.getImage( "n" + i + ".png" );
    }

    GameData.itemImages = new Image[ ItemListScreen.SEQUENCE.length ];
    for( int i = 0; i < GameData.itemImages.length; ++i ) {
      GameData.itemImages[ i ] =
          pack.getImage( "i" + ItemListScreen.SEQUENCE[ i ] + ".png" );
    }

    GameData.numGreenImage = pack.getImage( "numg.png" );
    GameData.numRedImage = pack.getImage( "numr.png" );
    GameData.oImage = pack.getImage( "o.png" );
    GameData.rImage = pack.getImage( "r.png" );
    GameData.meImage = pack.getImage( "me.png" );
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

    SaveData.slotHeight = 58 + GameUtil.slotSpacing +
	    GameData.numImage1.getHeight( ) + GameData.numImage2.getHeight( );

    super.setProgress( 100 );
    ScreenManager.screenManager.tick( );

    loading = false;

    // ask whether the first option is switched on
    Menu confirmer = Menu.create( new String[] {
        GameData.strings[ 70 ] + GameData.strings[ 57 ],
        GameData.strings[ 70 ] + GameData.strings[ 58 ] }, ( byte )0, ( byte )4, false );
    confirmer.runLoop( );
    String selection = confirmer.getSelection( );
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
