package app.screen;

import app.game.sprite.Hero;
import app.ui.Component;
import engine.util.GameUtil;
import engine.util.TextRenderer;

import javax.microedition.lcdui.Graphics;

final class BoardPanel extends Component
{
  public BoardPanel( Message message ) {
    super( ( byte ) 11 );
    this.message = message;
  }

  public void paint( Graphics g, int x, int y ) {
    int X = 0, Y = 0;
    switch( Message.getMode( message ) ) {
    case 0:
      if( Message.getPhase( message ) == 1 ) {
        X = Message.getPositionsA( )[ Message.getSelectedIndex( message ) ][ 0 ] - 20;
        Y = Message.getPositionsA( )[ Message.getSelectedIndex( message ) ][ 1 ] + getHeightOffset( Message.getSelectedIndex( message ), Message.getSlots( message )[ Message.getSelectedIndex( message ) ] );
        GameUtil.drawRegion( g, Message.getIcon( message ), 0, 0, Message.getIcon( message ).getWidth( ), Message.getIcon( message ).getHeight( ), 2, X, Y, 40 );
        return;
      }
      for( int i = 0; i < Message.getSlots( message ).length; ++i )
        if( Message.getSlots( message )[ i ] != null ) {
          X = Message.getPositionsA( )[ i ][ 0 ] - 20;
          Y = Message.getPositionsA( )[ i ][ 1 ] + getHeightOffset( i, Message.getSlots( message )[ i ] );
          GameUtil.drawRegion( g, Message.getIcon( message ), 0, 0, Message.getIcon( message ).getWidth( ), Message.getIcon( message ).getHeight( ), 2, X, Y, 40 );
        }
      break;
    case 1:
      if( Message.getPhase( message ) == 1 ) {
        X = Message.getPositionsB( )[ Message.getSelectedIndex( message ) ][ 0 ] + message.inventory[ Message.getSelectedIndex( message ) ].hitWidth / 2;
        Y = Message.getPositionsB( )[ Message.getSelectedIndex( message ) ][ 1 ] + getHeightOffset( Message.getSelectedIndex( message ), message.inventory[ Message.getSelectedIndex( message ) ] );
        g.drawImage( Message.getIcon( message ), X, Y, Graphics.BOTTOM | Graphics.LEFT );
        TextRenderer.drawText( g, 0, message.inventory[ Message.getSelectedIndex( message ) ].name, 0, 0, 20 );
        return;
      }
      for( int i = 0; i < message.inventory.length; ++i ) {
        if( message.inventory[ i ] == null )
          continue;
        if( message.inventory[ i ].isDead( ) )
          continue;
        X = Message.getPositionsB( )[ i ][ 0 ] + message.inventory[ i ].hitWidth / 2;
        Y = Message.getPositionsB( )[ i ][ 1 ] + getHeightOffset( i, message.inventory[ i ] );
        g.drawImage( Message.getIcon( message ), X, Y, Graphics.BOTTOM | Graphics.LEFT );
      }
      break;
    default:

      break;
    }
  }

  public void update( ) {}
  public void layout( ) {}
  public String getSelection( ) { return null; }
  public void dismiss( ) { notifyClose( ); }

  public void onKey( int keyCode, int repeat ) {
    int j;
    boolean limitStat = Message.getMode( message ) == 0 && Message.getState( message ) == 3 &&
      Message.getSelected( message ) != null && Message.getSelected( message ).isReady( );
    Hero[] team = Message.getMode( message ) == 1? message.inventory: Message.getSlots( message );
    switch( keyCode ) {
    case -7:
      notifyUpdate( );
      return;
    case -6:
    case 53:
      notifyOpen( );
      return;

    case 50:
      if( ( j = Message.nextTarget( message, Message.getSelectedIndex( message ), team,
          limitStat ) ) != -1 )
        Message.setTargetIndex( message, j );
      break;

    case 56:
      if( ( j = Message.prevTarget( message, Message.getSelectedIndex( message ), team,
          limitStat ) ) != -1 )
        Message.setTargetIndex( message, j );
      break;
    }
  }

  private int getHeightOffset( int selected, Hero hero ) {
    if( hero == null )
      return 0;

    switch( selected ) {
    case 0:
      return -hero.hitHeight + 5 + Message.getIcon( message ).getHeight( );
    case 1:
      return -hero.hitHeight / 2 + Message.getIcon( message ).getHeight( );
    default:
      return 0;
    }
  }

  private final Message message;
}
