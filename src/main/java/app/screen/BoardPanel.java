/*
 * Draws the battle target cursor for the BattleScreen held in message and moves that cursor on key
 * input. paint reads the target side (0 for the party, 1 for message.enemies) and the target
 * range: range 1 marks only the selected index, and any other range marks every eligible slot.
 * onKey picks the team to cycle through from the same side value and hands the move to
 * BattleScreen.nextTarget or prevTarget, storing the result only when it is not -1. The vertical
 * placement of each mark comes from getHeightOffset, which depends on the slot index.
 */
package app.screen;

import app.game.sprite.Hero;
import app.ui.Component;
import engine.util.GameUtil;
import engine.util.TextRenderer;

import javax.microedition.lcdui.Graphics;

final class BoardPanel extends Component
{
  public BoardPanel( BattleScreen message ) {
    super( ( byte ) 11 );
    this.message = message;
  }

  public void paint( Graphics g, int x, int y ) {
    int X = 0, Y = 0;
    switch( BattleScreen.getTargetSide( message ) ) {
    case 0:
      if( BattleScreen.getTargetRange( message ) == 1 ) {
        X = BattleScreen.getPartyPositions( )[ BattleScreen.getSelectedIndex( message ) ][ 0 ] - 20;
        Y = BattleScreen.getPartyPositions( )[ BattleScreen.getSelectedIndex( message ) ][ 1 ] + getHeightOffset( BattleScreen.getSelectedIndex( message ), BattleScreen.getParty( message )[ BattleScreen.getSelectedIndex( message ) ] );
        GameUtil.drawRegion( g, BattleScreen.getCursor( message ), 0, 0, BattleScreen.getCursor( message ).getWidth( ), BattleScreen.getCursor( message ).getHeight( ), 2, X, Y, 40 );
        return;
      }
      // With a wider range every non-null party member gets a mark, dead ones included, unlike the
      // enemy loop below.
      for( int i = 0; i < BattleScreen.getParty( message ).length; ++i )
        if( BattleScreen.getParty( message )[ i ] != null ) {
          X = BattleScreen.getPartyPositions( )[ i ][ 0 ] - 20;
          Y = BattleScreen.getPartyPositions( )[ i ][ 1 ] + getHeightOffset( i, BattleScreen.getParty( message )[ i ] );
          GameUtil.drawRegion( g, BattleScreen.getCursor( message ), 0, 0, BattleScreen.getCursor( message ).getWidth( ), BattleScreen.getCursor( message ).getHeight( ), 2, X, Y, 40 );
        }
      break;
    case 1:
      if( BattleScreen.getTargetRange( message ) == 1 ) {
        // Enemy marks sit half the enemy's hitWidth right of its stored position and are anchored
        // by their bottom-left corner; in this single-target case the selected enemy's name is
        // also drawn at 0, 0.
        X = BattleScreen.getEnemyPositions( )[ BattleScreen.getSelectedIndex( message ) ][ 0 ] + message.enemies[ BattleScreen.getSelectedIndex( message ) ].hitWidth / 2;
        Y = BattleScreen.getEnemyPositions( )[ BattleScreen.getSelectedIndex( message ) ][ 1 ] + getHeightOffset( BattleScreen.getSelectedIndex( message ), message.enemies[ BattleScreen.getSelectedIndex( message ) ] );
        g.drawImage( BattleScreen.getCursor( message ), X, Y, Graphics.BOTTOM | Graphics.LEFT );
        TextRenderer.drawText( g, 0, message.enemies[ BattleScreen.getSelectedIndex( message ) ].name, 0, 0, 20 );
        return;
      }
      for( int i = 0; i < message.enemies.length; ++i ) {
        if( message.enemies[ i ] == null )
          continue;
        if( message.enemies[ i ].isDead( ) )
          continue;
        X = BattleScreen.getEnemyPositions( )[ i ][ 0 ] + message.enemies[ i ].hitWidth / 2;
        Y = BattleScreen.getEnemyPositions( )[ i ][ 1 ] + getHeightOffset( i, message.enemies[ i ] );
        g.drawImage( BattleScreen.getCursor( message ), X, Y, Graphics.BOTTOM | Graphics.LEFT );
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
    // limitStat is true only when the party side is targeted, the action is 3 and the selected
    // item reports canTargetDead; it is passed unchanged to nextTarget and prevTarget.
    boolean limitStat = BattleScreen.getTargetSide( message ) == 0 && BattleScreen.getAction( message ) == 3 &&
      BattleScreen.getSelected( message ) != null && BattleScreen.getSelected( message ).canTargetDead( );
    Hero[] team = BattleScreen.getTargetSide( message ) == 1? message.enemies: BattleScreen.getParty( message );
    switch( keyCode ) {
    case -7:
      notifyUpdate( );
      return;
    case -6:
    case 53:
      notifyOpen( );
      return;

    case 50:
      if( ( j = BattleScreen.nextTarget( message, BattleScreen.getSelectedIndex( message ), team,
          limitStat ) ) != -1 )
        BattleScreen.setTargetIndex( message, j );
      break;

    case 56:
      if( ( j = BattleScreen.prevTarget( message, BattleScreen.getSelectedIndex( message ), team,
          limitStat ) ) != -1 )
        BattleScreen.setTargetIndex( message, j );
      break;
    }
  }

  /**
   * Only slots 0 and 1 are shifted: for hitHeight 40 and a 10-pixel-high cursor, slot 0 gives -40
   * + 5 + 10 = -25 and slot 1 gives -20 + 10 = -10, while slot 2 and above and a null hero give 0.
   */
  private int getHeightOffset( int selected, Hero hero ) {
    if( hero == null )
      return 0;

    switch( selected ) {
    case 0:
      return -hero.hitHeight + 5 + BattleScreen.getCursor( message ).getHeight( );
    case 1:
      return -hero.hitHeight / 2 + BattleScreen.getCursor( message ).getHeight( );
    default:
      return 0;
    }
  }

  private final BattleScreen message;
}
