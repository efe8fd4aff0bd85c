/*
 * Runs the map view: update pushes GameData.stage onto the widget stack, and onKey refreshes the
 * stack, passes the key to the top widget and then advances GameData.pendingCommand by one
 * execute. The widget callbacks chain the menus: when the stage is added and no command is pending
 * a MainMenu is pushed, a MainMenu choice opens a TabView of pages, and a stage update opens the
 * purchase view.
 */
package app.screen;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.ui.Component;
import app.ui.EquipmentPage;
import app.ui.ItemListScreen;
import app.ui.MainMenu;
import app.ui.OptionsMenu;
import app.ui.Page;
import app.ui.PurchaseMenu;
import app.ui.SaveSlotPanel;
import app.ui.StatusPanel;
import app.ui.TabView;
import app.ui.SpellPage;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import main.GameConfig;
import main.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseScreen
    implements GameConfig
{
  public MapScreen( ) {
    super( ( byte ) 3 );
  }

  public void paint( Graphics buffer ) {
    BaseScreen.clearScreen( buffer );
    super.paintStack( buffer );
  }

  /**
   * Also drops the TabView backdrop that the menu views set.
   */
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
      // The field is read again after execute, so a finished command and one that left the field
      // null end the same way, with pendingCommand cleared and the world reset.
      if( (GameData.pendingCommand == null) ||
          GameData.pendingCommand  != null &&  GameData.pendingCommand.isDone( ) ) {
         GameData.pendingCommand = null;
         GameData.resetWorld( );
      }
    }
  }

  public void onWidgetAdded( Component k ) {
    if( k == GameData.stage ) {
      if( GameData.pendingCommand != null )
        return;
      MainMenu menu = new MainMenu( );
      menu.setListener( this );
      BaseScreen.pushWidget( menu );
      return;
    }
    if( k instanceof MainMenu ) {
      String label = k.getSelection( );
      if( label == null )
        return;
      Page[] pages = null;
      Image[] tabs = null;
      // Entry 8 opens item lists and entry 11 opens saves and options; every other label builds
      // one page per hero with hero icons as tabs: entry 7 gives status, entry 0 gives equipment,
      // and any other label gives a spell page.
      if( label.equals( GameData.strings[8] ) ) {
        pages = new Page[ItemListScreen.SEQUENCE.length];
        tabs = GameData.itemImages;
        for( int i = 0; i < pages.length; ++i )
          pages[i] = new ItemListScreen( ItemListScreen.SEQUENCE[i], false );
      } else if( label.equals( GameData.strings[11] ) ) {
        SaveSlotPanel.loadSaves( );
        pages = new Page[] { new SaveSlotPanel( ( byte )0 ), new OptionsMenu( ) };
        ResourceLoader pak = ResourceLoader.open( "/c.pak" );
        tabs = new Image[] { pak.getImage( "load.png" ), pak.getImage( "set.png" ) };
      } else {
        pages = new Page[GameData.heroes.length];
        tabs = new Image[pages.length];
        for( int i = 0; i < pages.length; ++i ) {
          Hero hero = GameData.heroes[i];
          tabs[i] = GameData.icons[hero.id];
          if( label.equals( GameData.strings[7] ) )
            pages[i] = new StatusPanel( hero, new Image[] { GameData.statImage, GameData.elementsImage }, null );
          else if( label.equals( GameData.strings[0] ) )
            pages[i] = new EquipmentPage( hero );
          else
            pages[i] = new SpellPage( hero );
        }
      }
      TabView view = new TabView( tabs, pages, ScreenManager.SCREEN_WIDTH, ScreenManager.SCREEN_HEIGHT );
      TabView.setBackdrop( GameUtil.loadImage( "/bg.png" ) );
      view.runLoop( );
      // The loaded save list is dropped once runLoop returns, whatever label was chosen.
      SaveSlotPanel.saveSlots = null;
      return;
    }
    // Any other added widget is dismissed straight away.
    k.dismiss( );
  }

  public void onWidgetRemoved( Component k ) {
    BaseScreen.removeWidget( k );
  }

  public void onWidgetUpdated( Component k ) {
    // While a command is pending, updates are ignored, so the purchase view cannot open
    // mid-command.
    if( GameData.pendingCommand != null )
      return;
    if( k == GameData.stage ) {
      TabView tabView = new TabView(
          new Image[] { ResourceLoader.open( "/c.pak" ).getImage(
          "s0.png" ) }, new PurchaseMenu[] { new PurchaseMenu( ) }, ScreenManager.SCREEN_WIDTH, ScreenManager.SCREEN_HEIGHT );
      TabView.setBackdrop( GameUtil.loadImage( "/bg.png" ) );
      tabView.setListener( this );
      BaseScreen.pushWidget( tabView );
    }
  }
}
