/*
 * Item list page used during battle that turns a picked item into a BattleScreen action. onSelect
 * stores the item in message. Type 16 items are handled as Equipment, with a level check and a
 * choice between party slots 3 and 4. Other items set target side and range from the item, set
 * action 3, dismiss the owner and move the target index off an invalid or dead slot. onBack
 * cancels through BattleScreen and dismisses the owner.
 */
package app.screen;

import app.game.sprite.GameData;
import app.ui.ItemListScreen;
import app.ui.Menu;
import item.Equipment;
import item.Item;

final class TurnTask extends ItemListScreen
{
  private final BattleScreen message;

  public TurnTask( BattleScreen message, byte pageMode ) {
    super( pageMode, true );

    this.message = message;
  }

  protected void onSelect( ) {
    BattleScreen.setSelected( message, ( Item )getSelectedItem( ) );
    // A null pick returns at once, so the owner is not dismissed and nothing else changes.
    if( BattleScreen.getSelected( message ) == null )
      return;

    if( BattleScreen.getSelected( message ).type == 16 ) {
      final short req = ( ( Equipment )BattleScreen.getSelected( message ) ).requiredLevel;
      // The requirement is compared with the caster's stat 6; a higher requirement shows text 66
      // for 2000 ms and stops.
      if( req > BattleScreen.getCaster( message ).getStat( 6 ) ) {
        Menu info = Menu.showMessage( GameData.getText( 66 ), 2000L );
        info.runLoop( );
        return;
      }
      int choice;
      // Each slot shows its member's name, or text 80 when the slot is empty or that member is
      // dead; only choice 1 calls setCompanionSlot.
      Menu menu = Menu.create( new String[] {
          BattleScreen.getParty( message )[ 3 ] == null || BattleScreen.getParty( message )[ 3 ].isDead( )?
              GameData.getText( 80 ) : BattleScreen.getParty( message )[ 3 ].name,
          BattleScreen.getParty( message )[ 4 ] == null || BattleScreen.getParty( message )[ 4 ].isDead( ) ?
              GameData.getText( 80 ) : BattleScreen.getParty( message )[ 4 ].name },
          ( byte )0, ( byte )1, true );
      choice = menu.runLoop( );
      if( choice == 1 )
        BattleScreen.setCompanionSlot( message, menu );
    } else {
      BattleScreen.setTargetSide( message, BattleScreen.getSelected( message ).targetSide );
      BattleScreen.setTargetRange( message, BattleScreen.getSelected( message ).targetRange );
      // Action 3 is the value BoardPanel tests when deciding the dead-target flag it passes to
      // target cycling.
      BattleScreen.setAction( message, ( byte )3 );
      BattleScreen.initTarget( message );
      owner.dismiss( );
      // Enemy targets move forward with nextTarget and party targets move back with prevTarget; a
      // valid, living index is kept as it is.
      if( BattleScreen.getTargetSide( message ) == 1 &&
          ( BattleScreen.getSelectedIndex( message ) < 0 ||
              BattleScreen.getSelectedIndex( message ) >= message.enemies.length ||
              message.enemies[ BattleScreen.getSelectedIndex( message ) ] == null ||
              message.enemies[ BattleScreen.getSelectedIndex( message ) ].isDead( ) ) ) {
        BattleScreen.setTargetIndex( message, BattleScreen.nextTarget(
            message,
            BattleScreen.getSelectedIndex( message ),
            message.enemies,
            BattleScreen.getSelected( message ).canTargetDead( ) ) );
      } else if( BattleScreen.getTargetSide( message ) == 0 &&
          ( BattleScreen.getSelectedIndex( message ) < 0 ||
              BattleScreen.getSelectedIndex( message ) >= BattleScreen.getParty( message ).length ||
              BattleScreen.getParty( message )[ BattleScreen
                  .getSelectedIndex( message ) ] == null ||
              BattleScreen.getParty( message )[ BattleScreen
                  .getSelectedIndex( message ) ].isDead( ) ) ) {
        BattleScreen.setTargetIndex( message, BattleScreen.prevTarget(
            message,
            BattleScreen.getSelectedIndex( message ),
            BattleScreen.getParty( message ),
            BattleScreen.getSelected( message ).canTargetDead( ) ) );
      }
    }
  }

  protected void onBack( ) {
    BattleScreen.cancel( message );
    owner.dismiss( );
  }
}
