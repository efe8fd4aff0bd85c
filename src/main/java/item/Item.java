package item;

import app.game.sprite.Hero;
import java.io.DataInputStream;
import java.io.IOException;

/** An item definition: inventory items, and the base of Equipment and ActionItem. */
public class Item {
    public short id = -1;
    /** 0 used on the party, 1 used on one hero, 4..16 equipment slot type */
    public byte type = -1;
    public String name = null;
    private String description = null;
    /** buy price; 0 = not sold, sell = price / 2 */
    public int price = 0;
    /** battle target side: 1 the enemies (BattleScreen.enemies), 0 the party (BattleScreen.getParty) */
    public byte targetSide = 0;
    public byte targetRange = 1;
    private byte flags = 0;
    // effects: (op, stat, value); op 0 add, 1 set (Hero.applyEffect), 2 element damage to HP, 3 status flags
    private byte[] ops = null;
    private byte[] stats = null;
    private short[] values = null;

    Item() {
    }

    /** Reads one record (kind byte first); see /tmp/formats/items.md. */
    public static Item read(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        // Kind 1 builds Equipment, kind 2 builds ActionItem, and any other kind a plain Item. The
        // fields below must be read in exactly the file order.
        Item item = kind == 1 ? new Equipment() : kind == 2 ? new ActionItem() : new Item();
        item.id = in.readShort();
        item.type = in.readByte();
        item.name = in.readUTF();
        item.description = in.readUTF();
        item.price = in.readInt();
        item.targetSide = in.readByte();
        item.targetRange = in.readByte();
        item.flags = in.readByte();
        // An unsigned byte, so there can be 0 to 255 effects, each stored across the three
        // parallel arrays.
        int n = in.readUnsignedByte();
        item.ops = new byte[n];
        item.stats = new byte[n];
        item.values = new short[n];
        for (int i = 0; i < n; i++) {
            item.ops[i] = in.readByte();
            item.stats[i] = in.readByte();
            item.values[i] = in.readShort();
        }
        // The subclass reads its own extra fields after the shared effect list.
        item.readMore(in);
        return item;
    }

    /**
     * A plain Item has no extra fields.
     */
    void readMore(DataInputStream in) throws IOException {
    }

    public final String getDescription() {
        return description;
    }

    /** may also target a dead unit */
    public final boolean canTargetDead() {
        // Bit 0 of flags.
        return (flags & 1) != 0;
    }

    public boolean isEquipment() {
        return false;
    }

    public final boolean isStackable() {
        // An item is stackable exactly when it is not equipment.
        return !isEquipment();
    }

    /** target == null: every living member of group (a dead one too when canTargetDead()) */
    public void apply(Hero user, Hero target, Hero[] group) {
        if (target != null) {
            // A given target is affected even when dead, since canTargetDead() is checked only for
            // the group.
            affect(target);
            return;
        }
        for (int i = 0; group != null && i < group.length; i++) {
            if (group[i] != null && (!group[i].isDead() || canTargetDead())) {
                affect(group[i]);
            }
        }
    }

    private void affect(Hero hero) {
        // Effects are applied in file order, so a later set (op 1) can overwrite an earlier add on
        // the same stat.
        for (int i = 0; i < ops.length; i++) {
            switch (ops[i]) {
                case 2:
                    // This adds Hero.computeDamage(stat, value, hero) to stat 2.
                    hero.addStat((byte) 2, Hero.computeDamage(stats[i], values[i], hero));
                    break;
                case 3:
                    hero.setStatusFlags(values[i]);
                    break;
                default:
                    hero.applyEffect(ops[i], stats[i], values[i]);
                    break;
            }
        }
    }
}
