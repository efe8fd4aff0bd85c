package item;

import app.game.sprite.Hero;
import java.io.DataInputStream;
import java.io.IOException;

public final class Equipment extends Item {
    public short attack, defense, speed, magic, resistance, luck;
    public short extraAttack, extraDefense, extraSpeed;
    public short hpBonus, mpBonus, enBonus;
    /** metal, wood, water, fire, earth (Hero.attributeBits order) */
    public byte[] affinities = new byte[5];
    public byte element = 0;
    public short elementPower = 0;
    /** type 11: moves granted while worn (-1 = none); type 16: firstItem = the companion's unit id */
    public short firstItem = -1, secondItem = -1, thirdItem = -1;
    /** bit n: hero n may wear it */
    public byte usableMask = 0;
    /** type 16: stat 6 needed to call the companion */
    public short requiredLevel = 0;

    Equipment() {
    }

    void readMore(DataInputStream in) throws IOException {
        attack = in.readShort();
        defense = in.readShort();
        speed = in.readShort();
        magic = in.readShort();
        resistance = in.readShort();
        luck = in.readShort();
        extraAttack = in.readShort();
        extraDefense = in.readShort();
        extraSpeed = in.readShort();
        hpBonus = in.readShort();
        mpBonus = in.readShort();
        enBonus = in.readShort();
        in.readFully(affinities);
        element = in.readByte();
        elementPower = in.readShort();
        firstItem = in.readShort();
        secondItem = in.readShort();
        thirdItem = in.readShort();
        usableMask = in.readByte();
        requiredLevel = in.readShort();
    }

    public boolean isEquipment() {
        return true;
    }

    /** a worn talisman gives its moves to the hero (Hero.unequip takes them back) */
    public void applyTo(Hero hero) {
        if (type != 11) {
            return;
        }
        if (firstItem >= 0) {
            hero.addItem(firstItem);
        }
        if (secondItem >= 0) {
            hero.addItem(secondItem);
        }
        if (thirdItem >= 0) {
            hero.addItem(thirdItem);
        }
    }
}
