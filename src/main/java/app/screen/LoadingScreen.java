package app.screen;

import app.game.sprite.GameWorld;
import app.game.sprite.SaveData;
import app.ui.ItemListScreen;
import app.ui.Component;
import app.ui.Menu;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import engine.graphics.SpriteSheet;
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
    GameWorld.texts = GameUtil.readLines( "/t.dat" );
    GameWorld.initData( );
    super.setProgress( 30 );
    ScreenManager.screenManager.tick( );
    String[] tips = GameUtil.readLines( "/tips.dat" );
    if( tips != null ) {
      GameWorld.tips = new String[ tips.length ][ ];
      for( int i = 0; i < tips.length; ++i )
        GameWorld.tips[ i ] =
            GameUtil.splitWords(
                tips[ i ],
                GameUtil.charset,
                ScreenManager.screenWidth );

    }
    super.setProgress( 40 );
    ScreenManager.screenManager.tick( );

    GameWorld.initTables( );
    super.setProgress( 60 );
    ScreenManager.screenManager.tick( );
    GameWorld.initSheets( );
    super.setProgress( 75 );
    ScreenManager.screenManager.tick( );
    GameWorld.initSprites( );
    super.setProgress( 80 );
    ScreenManager.screenManager.tick( );

    ResourceLoader pack = ResourceLoader.openPack( "/ic.pak" );
    Menu.borderImage = pack.loadImage( "border.png" );
    GameWorld.numImage1 = pack.loadImage( "num1.png" );
    GameWorld.numWidth1 = GameWorld.numImage1.getWidth( )/10;
    GameWorld.numImage2 = pack.loadImage( "num2.png" );
    GameWorld.numWidth2 = GameWorld.numImage2.getWidth( )/10;
    GameWorld.nmImage = pack.loadImage( "nm.png" );
    GameWorld.nlImage = pack.loadImage( "nl.png" );
    GameWorld.signImage = pack.loadImage( "sign.png" );
    GameWorld.signWidth = GameWorld.signImage.getWidth( )/5;
    GameWorld.statImage = pack.loadImage( "st.png" );
    GameWorld.slashImage = pack.loadImage( "slash.png" );
    GameWorld.textImage = pack.loadImage( "text.png" );
    GameWorld.elementsImage = pack.loadImage( "elements.png" );
    GameWorld.moneyImage = pack.loadImage( "money.png" );

    GameWorld.digitImages = new Image[ 4 ];
    for( int i = 0; i < GameWorld.digitImages.length; ++i ) {
      GameWorld.digitImages[ i ] =
          pack.loadImage( "n" + i + ".png" );
    }

    GameWorld.itemImages = new Image[ ItemListScreen.SEQUENCE.length ];
    for( int i = 0; i < GameWorld.itemImages.length; ++i ) {
      GameWorld.itemImages[ i ] =
          pack.loadImage( "i" + ItemListScreen.SEQUENCE[ i ] + ".png" );
    }

    GameWorld.numGreenImage = pack.loadImage( "numg.png" );
    GameWorld.numRedImage = pack.loadImage( "numr.png" );
    GameWorld.oImage = pack.loadImage( "o.png" );
    GameWorld.rImage = pack.loadImage( "r.png" );
    GameWorld.meImage = pack.loadImage( "me.png" );
    GameWorld.inImage = GameUtil.loadImage( "/in.png" );
    GameWorld.taImage = pack.loadImage( "ta.png" );
    super.setProgress( 90 );
    ScreenManager.screenManager.tick( );

    GameWorld.spriteSheets = new SpriteSheet[ 0x4 ];
    GameWorld.spriteSheets[ 0 ] = SpriteSheet.load( "r0" );
    GameWorld.spriteSheets[ 1 ] = SpriteSheet.load( "r1" );
    GameWorld.spriteSheets[ 2 ] = SpriteSheet.load( "r2" );
    super.setProgress( 95 );
    ScreenManager.screenManager.tick( );

    SaveData.saveVersion = 58 + GameUtil.spacing +
	    GameWorld.numImage1.getHeight( ) + GameWorld.numImage2.getHeight( );

    super.setProgress( 100 );
    ScreenManager.screenManager.tick( );

    loading = false;

    // ask whether the first option is switched on
    Menu confirmer = Menu.createChoice( new String[] {
        GameWorld.texts[ 70 ] + GameWorld.texts[ 57 ],
        GameWorld.texts[ 70 ] + GameWorld.texts[ 58 ] }, ( byte )0, ( byte )4, false );
    confirmer.run( );
    String selection = confirmer.getSelection( );
    if( selection != null ) {
      if( selection.equals(
          GameWorld.texts[ 70 ] + GameWorld.texts[ 57 ] ) )
        GameWorld.options[ 0 ] = true;
      else
        GameWorld.options[ 0 ] = false;
    }

    changeScreen( new TitleScreen( ) );
    GameWorld.finishLoad( );
  }

  public void onWidgetAdded( Component k ) {}

  public void onWidgetRemoved( Component k ) {
    BaseScreen.removeWidget( k );
  }

  public void onWidgetUpdated( Component k ) {}
}
