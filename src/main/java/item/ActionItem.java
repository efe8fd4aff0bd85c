package item;

import app.game.sprite.Hero;
import java.io.DataInputStream;
import java.io.IOException;

/** A spell (card), a skill, or a move granted by a talisman. */
public final class ActionItem extends Item {
    /** [0] MP cost, [1] stat-6 cost, [23] learner hero id, [24] bit0 usable in the field, [25] learn threshold */
    public short[] costs = new short[26];

    ActionItem() {
    }

    void readMore(DataInputStream in) throws IOException {
        int n = in.readUnsignedByte();
        costs = new short[Math.max(26, n)];
        for (int i = 0; i < n; i++) {
            costs[i] = in.readShort();
        }
    }

    /** pays the costs from user once, then works on target (or on group when target is null) */
    public void apply(Hero user, Hero target, Hero[] group) {
        user.addStat((byte) 4, -Math.abs(costs[0]));
        user.addStat((byte) 6, -Math.abs(costs[1]));
        super.apply(user, target, group);
    }
}
