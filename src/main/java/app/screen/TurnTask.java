package app.screen;

import app.game.sprite.GameData;
import app.ui.ItemListScreen;
import app.ui.Menu;
import item.Equipment;
import item.Item;

final class TurnTask extends ItemListScreen
{
  private final Message message;

  public TurnTask( Message message, byte pageMode ) {
    super( pageMode, true );

    this.message = message;
  }

  protected void onSelect( ) {
    Message.setSkill( message, ( Item )getSelectedItem( ) );
    if( Message.getSelected( message ) == null )
      return;

    if( Message.getSelected( message ).type == 16 ) {
      final short req = ( ( Equipment )Message.getSelected( message ) ).requiredLevel;
      if( req > Message.getCaster( message ).getStat( 6 ) ) {
        Menu info = Menu.showMessage( GameData.getText( 66 ), 2000L );
        info.runLoop( );
        return;
      }
      int choice;
      Menu menu = Menu.create( new String[] {
          Message.getSlots( message )[ 3 ] == null || Message.getSlots( message )[ 3 ].isDead( )?
              GameData.getText( 80 ) : Message.getSlots( message )[ 3 ].name,
          Message.getSlots( message )[ 4 ] == null || Message.getSlots( message )[ 4 ].isDead( ) ?
              GameData.getText( 80 ) : Message.getSlots( message )[ 4 ].name },
          ( byte )0, ( byte )1, true );
      choice = menu.runLoop( );
      if( choice == 1 )
        Message.setMenu( message, menu );
    } else {
      Message.setTargetSide( message, Message.getSelected( message ).targetSide );
      Message.setTargetRange( message, Message.getSelected( message ).targetRange );
      Message.setAction( message, ( byte )3 );
      Message.initTarget( message );
      owner.dismiss( );
      if( Message.getMode( message ) == 1 &&
          ( Message.getSelectedIndex( message ) < 0 ||
              Message.getSelectedIndex( message ) >= message.inventory.length ||
              message.inventory[ Message.getSelectedIndex( message ) ] == null ||
              message.inventory[ Message.getSelectedIndex( message ) ].isDead( ) ) ) {
        Message.setTargetIndex( message, Message.nextTarget(
            message,
            Message.getSelectedIndex( message ),
            message.inventory,
            Message.getSelected( message ).isReady( ) ) );
      } else if( Message.getMode( message ) == 0 &&
          ( Message.getSelectedIndex( message ) < 0 ||
              Message.getSelectedIndex( message ) >= Message.getSlots( message ).length ||
              Message.getSlots( message )[ Message
                  .getSelectedIndex( message ) ] == null ||
              Message.getSlots( message )[ Message
                  .getSelectedIndex( message ) ].isDead( ) ) ) {
        Message.setTargetIndex( message, Message.prevTarget(
            message,
            Message.getSelectedIndex( message ),
            Message.getSlots( message ),
            Message.getSelected( message ).isReady( ) ) );
      }
    }
  }

  protected void onBack( ) {
    Message.cancel( message );
    owner.dismiss( );
  }
}
