package app.screen;

import app.game.sprite.GameWorld;
import app.ui.ItemListScreen;
import app.ui.Menu;
import items.Equipment;
import items.Item;

final class TurnTask extends ItemListScreen
{
  private final Message message;

  public TurnTask( Message message, byte pageMode ) {
    super( pageMode, true );

    this.message = message;
  }

  protected void onSelect( ) {
    Message.setSelected( message, ( Item )super.scrollToSelected( ) );
    if( Message.getSelected( message ) == null )
      return;

    if( Message.getSelected( message ).type == 16 ) {
      final short req = ( ( Equipment )Message.getSelected( message ) ).requiredLevel;
      if( req > Message.getPlayer( message ).getStat( 6 ) ) {
        Menu info = Menu.showMessage( GameWorld.getText( 66 ), 2000L );
        info.run( );
        return;
      }
      int choice;
      Menu menu = Menu.createChoice( new String[] {
          Message.getSlots( message )[ 3 ] == null || Message.getSlots( message )[ 3 ].isDead( )?
              GameWorld.getText( 80 ) : Message.getSlots( message )[ 3 ].name,
          Message.getSlots( message )[ 4 ] == null || Message.getSlots( message )[ 4 ].isDead( ) ?
              GameWorld.getText( 80 ) : Message.getSlots( message )[ 4 ].name },
          ( byte )0, ( byte )1, true );
      choice = menu.run( );
      if( choice == 1 )
        Message.setMenu( message, menu );
    } else {
      Message.setSelectedSlot( message, Message.getSelected( message ).slotIndex );
      Message.setSlotCount( message, Message.getSelected( message ).slotCount );
      Message.setPhase( message, ( byte )3 );
      Message.refreshSlots( message );
      panel.dismiss( );
      if( Message.getMode( message ) == 1 &&
          ( Message.getSelectedIndex( message ) < 0 ||
              Message.getSelectedIndex( message ) >= message.inventory.length ||
              message.inventory[ Message.getSelectedIndex( message ) ] == null ||
              message.inventory[ Message.getSelectedIndex( message ) ].isDead( ) ) ) {
        Message.setSelectedSlot( message, Message.findIndex(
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
        Message.setSelectedSlot( message, Message.findAlternate(
            message,
            Message.getSelectedIndex( message ),
            Message.getSlots( message ),
            Message.getSelected( message ).isReady( ) ) );
      }
    }
  }

  protected void onBack( ) {
    Message.resetSelection( message );
    panel.dismiss( );
  }
}
