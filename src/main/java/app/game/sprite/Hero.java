/*
 * Models a party member both on the field map and in battle. On the map, handleKey turns key codes
 * into facing and step movement, pulls the following party members along, and after each finished
 * 16-pixel step looks for step triggers, nearby command tiles and battle tiles. It hands any
 * result to GameData.pendingCommand or to the screen manager. The stat array, level and experience
 * drive a growth path: addExp and setLevel raise the level, applyLevelGrowth adds fixed
 * per-character increments, and getEncounters advances a point total that unlocks skills from
 * GameData.skillTable. Equipment is held as inventory indices whose bonuses are added on equip and
 * taken off on unequip, and battle code reads attack, defense, speed, element affinities, status
 * bits and an action gauge from the same object; serialize and load must keep one field order.
 */
package app.game.sprite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.anim.Frame;
import engine.util.GameUtil;
import item.ActionItem;
import item.Equipment;
import item.Item;
import app.screen.BattleScreen;
import main.Command;
import main.GameConfig;

/**
 * Reads Sprite's id, typeId, direction, posX, posY, priority and spriteSheet; id selects the row
 * of baseStats and growthTable and the branch of applyLevelGrowth, so those lookups need it in 0
 * to 3.
 */
public class Hero extends Sprite {

    // per character: exp base, starting values of stats 3, 5, 7, 8, 9, 10, 11, exp per level, starting level
    private static short[][] baseStats = {
        { 75, 100, 35, 20, 8, 6, 10, 24, 93, 1 },
        { 552, 344, 203, 42, 11, 10, 19, 27, 109, 4 },
        { 1182, 1205, 305, 339, 44, 35, 43, 31, 87, 13 },
        { 1014, 836, 173, 342, 30, 35, 14, 27, 65, 8 }
    };

    // per character, indexed by level above the starting level
    public static short[][] growthTable = null;

    // element bits: metal, wood, water, fire, earth
    public static final byte[] attributeBits = { 1, 2, 4, 8, 16 };

    public static final byte[] indices = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    /**
     * Indices 2, 4 and 6 hold current values capped by the maxima at 3, 5 and 7, and 8, 9 and 11
     * hold the base attack, defense and speed. getStat answers 0 and 1 from level and experience,
     * so those two slots are never read.
     */
    protected int[] stats = new int[13];

    /**
     * Eleven entries whose repeated labels line up with the repeated types in slotTypes.
     */
    public static String[] titles = { GameData.strings[19], GameData.strings[20], GameData.strings[21], GameData.strings[22], GameData.strings[23], GameData.strings[24], GameData.strings[24], GameData.strings[25], GameData.strings[25], GameData.strings[26], GameData.strings[26] };

    // item type required by each equipment slot
    public static final byte[] slotTypes = { 4, 6, 7, 8, 9, 10, 10, 11, 11, 16, 16 };

    /**
     * Direction of the last finished step. Followers copy their leader's value, so the line
     * retraces the path; 4 means no direction, as in keyToDirection.
     */
    private byte prevDirection = 4;
    /**
     * Bit set of status conditions. It changes only through setStatusFlags, is tested by
     * isStunned, isConfused and isSealed, and is not written by serialize.
     */
    private short statusFlags = 0;
    private int userData = 0;

    /**
     * Three battle adjustments added last in getAttack, getDefense and getSpeed at indices 0, 1
     * and 2. bonusRates holds the matching second value from setBonus.
     */
    public int[] bonuses = null;
    public int[] bonusRates = null;

    /**
     * Each slot holds an index understood by GameData.getInventoryItem, not an item id, and -1
     * marks an empty slot. serialize writes each one as a single byte.
     */
    private int[] equipIds = null;
    /**
     * Pixels covered in the current step. A step is 16 pixels at 4 per handleKey call, so four
     * calls finish it.
     */
    private byte moveCounter = 0;

    public String name = "";
    private boolean selected = false;

    /**
     * Capped at 30 by setLevel, and addExp stops at 30.
     */
    protected int level = 1;
    protected int experience = 0;
    private int maxEnergy = 100;
    /**
     * Running total of growth points, kept within 0 to 710 by getEncounters. A skill unlocks when
     * its threshold falls inside the span the total has just crossed.
     */
    private int deadline = 0;
    /**
     * Sums of the extra values of all equipped items, raised in equip and lowered in unequip.
     */
    public int bonusAttack = 0;
    public int bonusDefense = 0;
    public int bonusSpeed = 0;
    private String job = "";
    /**
     * Per-element affinity, kept within -128 to 127 by addAffinity; getAffinity reports negatives
     * as 0.
     */
    private short metalAffinity = 0;
    private short woodAffinity = 0;
    private short waterAffinity = 0;
    private short fireAffinity = 0;
    private short earthAffinity = 0;
    private int spareU = 0;
    private int spareV = 0;
    private int spareW = 0;
    private int spareX = 0;
    private int spareY = 0;

    /**
     * Element bit whose affinity getAffinity raises by boostAmount. Both values come from the base
     * record and are saved.
     */
    public byte boostElement = 0;
    private byte boostAmount = 0;
    /**
     * Each list grows by one entry through learnSkill, addCard or addItem and is null while empty.
     * items is neither written by serialize nor duplicated by copy.
     */
    private ActionItem[] skills = null;
    private ActionItem[] cards = null;
    private ActionItem[] items = null;
    /**
     * Battle action gauge, which starts at the hero's speed and fills up to gaugeFull.
     */
    private int gauge = 0;
    private int gaugeFull = 150;
    /**
     * When set, estimateDamage scales damage against this hero by (50 + GameUtil.random(50))
     * percent.
     */
    public boolean fleeing = false;
    /**
     * Status bits that setStatusFlags refuses to set.
     */
    public short immunity = 0;

    /**
     * Every slot starts at -1, so getInventoryItem finds nothing there until equip stores an
     * index.
     */
    public Hero() {
        super((byte) 6);
        hitWidth = 20;
        hitHeight = 50;
        equipIds = new int[11];
        for (int i = 0; i < equipIds.length; i++) {
            equipIds[i] = -1;
        }
        bonuses = new int[3];
        bonusRates = new int[3];
    }

    /**
     * Runs with the pressed key code and the held-key code. priority != 0 means standing still; 0
     * means a step is under way, and the step is then always carried to its end.
     */
    public final void handleKey(int key, int keys) {
        // Input waits until the pending command has been consumed.
        if (GameData.pendingCommand != null) {
            return;
        }
        Command action = null;
        // Key '5' while standing looks at the tile one step ahead in the facing direction (0
        // right, 1 left, 2 down, 3 up) and queues its command.
        if (key == 53 && priority != 0) { // '5'
            int tx = getTileX();
            int ty = getTileY();
            byte dir = direction;
            switch (dir) {
                case 0:
                    tx++;
                    break;
                case 1:
                    tx--;
                    break;
                case 2:
                    ty++;
                    break;
                case 3:
                    ty--;
            }
            Monster tile = GameData.stage.getTileAt(tx, ty);
            if (tile != null) {
                // Only kind 1 tiles with attacking set give a command. Such a tile that is not
                // stunned and shows frames 0 to 7 is also turned to face the hero.
                if (tile.getKind() == 1 && tile.attacking) {
                    if (!tile.stunned && tile.frameIndex >= 0 && tile.frameIndex <= 7) {
                        tile.setDirection(Sprite.opposite(dir), false);
                    }
                    action = GameData.findCommand(GameData.stage.mapId, tile.typeId);
                } else {
                    System.out.println(tile.getKind());
                }
            }
            // Assigned even when nothing was found, which leaves pendingCommand null.
            GameData.pendingCommand = action;
            return;
        }
        // A held direction can only turn the hero or start a step while the hero is standing
        // still.
        byte moveDir = keyToDirection(keys);
        if (priority != 0 && moveDir != 4) {
            // Pressing toward the current facing with a walkable tile ahead starts a step;
            // otherwise the hero only turns, so the first press of a new direction changes facing
            // alone.
            if (direction == moveDir && canMove(direction)) {
                priority = 0;
                moveCounter = 0;
                setDirection(direction, true);
            } else {
                setSpeed(moveDir);
                setDirection(moveDir, false);
            }
        }
        if (priority == 0) {
            // Four pixels per call, which makes four calls per 16-pixel tile.
            int speed = 4;
            if (moveCounter < 16) {
                moveBy(direction);
                moveCounter += speed;
                // Each follower more than 16 pixels (Manhattan distance) behind the hero ahead of
                // it steps in the direction that hero last finished with. For example, a leader at
                // (32,0) and a follower at (0,0) are 32 apart, so the follower moves.
                if (GameData.followersShown) {
                    Sprite leader;
                    Sprite follower;
                    int dx = 0;
                    int dy = 0;
                    for (int i = 1; i < GameData.heroes.length; i++) {
                        leader = GameData.heroes[i - 1];
                        follower = GameData.heroes[i];
                        dx = leader.posX - follower.posX;
                        dy = leader.posY - follower.posY;
                        if (Math.abs(dx) + Math.abs(dy) > 16) {
                            if (follower.direction != ((Hero) leader).prevDirection) {
                                follower.setSpeed(((Hero) leader).prevDirection);
                            }
                            follower.setDirection(follower.direction, true);
                            follower.moveBy(follower.direction);
                        }
                    }
                }
            }
            // The step is done. Each hero's direction is recorded for the followers before the
            // code decides whether to keep walking.
            if (moveCounter >= 16) {
                moveCounter = 0;
                for (int i = 0; i < GameData.heroes.length; i++) {
                    ((Hero) GameData.heroes[i]).prevDirection = GameData.heroes[i].direction;
                }
                // Walking stops when the key is released, points elsewhere or meets a blocked
                // tile; a key held in the same direction chains straight into the next step.
                if (keys == 0 || keyToDirection(keys) != direction || !canMove(direction)) {
                    for (int i = 0; i < GameData.heroes.length; i++) {
                        GameData.heroes[i].setDirection(GameData.heroes[i].direction, false);
                    }
                    priority = 1;
                }
                // Type 2 step triggers on the arrival tile take precedence and halt the party.
                Command trigger = GameData.stage.getTriggerAt(getTileX(), getTileY(), (byte) 2);
                GameData.pendingCommand = trigger;
                if (trigger != null) {
                    for (int i = 0; i < GameData.heroes.length; i++) {
                        GameData.heroes[i].setDirection(GameData.heroes[i].direction, false);
                    }
                    priority = 1;
                    return;
                }
                boolean found = false;
                int x = GameData.heroes[0].posX;
                int y = GameData.heroes[0].posY;
                if (GameData.stage != null && GameData.pendingCommand == null) {
                    // Searches a 48 by 48 box that reaches one tile past the lead hero on each
                    // side for a kind 3 tile. Tier 1 yields a command, and tier 2 opens a battle
                    // unless that tile is already dead.
                    Monster tile2 = GameData.stage.findTile(x - 16, y - 16, 48, 48, 3);
                    if (tile2 != null) {
                        switch (tile2.tier) {
                            case 1:
                                if ((GameData.pendingCommand = GameData.stage.getTileCommand(tile2)) != null) {
                                    found = true;
                                }
                                break;
                            case 2:
                                if (!tile2.dead) {
                                    GameConfig.screenManager.current.changeScreen(BattleScreen.create(tile2));
                                    found = true;
                                }
                                break;
                        }
                    }
                }
                // Any interaction halts the whole party, so it stands still when the command or
                // battle ends.
                if (found) {
                    for (int i = 0; i < GameData.heroes.length; i++) {
                        GameData.heroes[i].setDirection(GameData.heroes[i].direction, false);
                    }
                    priority = 1;
                }
            }
        }
    }

    /**
     * Maps the keypad digits '2', '4', '6' and '8' to up (3), left (1), right (0) and down (2).
     * Any other code gives 4, meaning none.
     */
    private static byte keyToDirection(int key) {
        switch (key) {
            case 50: // '2'
                return 3;
            case 52: // '4'
                return 1;
            case 54: // '6'
                return 0;
            case 56: // '8'
                return 2;
        }
        return 4;
    }

    /**
     * Checks the position one 16-pixel tile away, using handleKey's direction numbering; any other
     * direction counts as blocked.
     */
    private boolean canMove(int i) {
        switch (i) {
            case 0:
                return GameData.stage.isWalkable(posX + 16, posY);
            case 1:
                return GameData.stage.isWalkable(posX - 16, posY);
            case 2:
                return GameData.stage.isWalkable(posX, posY + 16);
            case 3:
                return GameData.stage.isWalkable(posX, posY - 16);
        }
        return false;
    }

    /**
     * Indices 0 and 1 come from level and experience. Indices outside the 13-slot array, including
     * 13 and 14, read as 0, so max energy has to be read with getMaxEnergy.
     */
    public final int getStat(int index) {
        if (index < 0 || index >= stats.length) {
            return 0;
        }
        switch (index) {
            case 0:
                return level;
            case 1:
                return experience;
        }
        return stats[index];
    }

    /**
     * Index 0 can only raise the level. Index 1 treats the value as total experience and levels up
     * from it, 14 sets max energy, and the rest go through setStatRaw's caps.
     */
    public final void setStat(byte stat, int value) {
        switch (stat) {
            case 0:
                setLevel(value);
                break;
            case 1:
                addExp(value);
                break;
            default:
                if (stat == 14) {
                    setMaxEnergy(value);
                    break;
                } else {
                    setStatRaw(stat, value);
                    break;
                }
        }
    }

    /**
     * Adds to the current value by the same routes as setStat, while index 13 advances the
     * growth-point total instead. Example: addStat(2, -30) with 50 of 200 leaves 20, and
     * addStat(2, 500) stops at 200.
     */
    public final void addStat(byte stat, int value) {
        switch (stat) {
            case 0:
                setLevel(level + value);
                break;
            case 1:
                addExp(experience + value);
                break;
            default:
                if (stat == 14) {
                    setMaxEnergy(maxEnergy + value);
                    break;
                } else if (stat == 13) {
                    getEncounters(value);
                } else {
                    setStatRaw(stat, getStat(stat) + value);
                    break;
                }
                break;
        }
    }

    /**
     * Moves the growth-point total by day, clamped to 0..710. It then learns every skill whose
     * table row names this hero in costs[23] and whose threshold costs[25] lies above the old
     * total and at or below the new one; a total of 10 and a day of 5 learn thresholds 11 to 15. A
     * negative day lowers the total and matches nothing, and the method returns the matched skills
     * or null.
     */
    public final ActionItem[] getEncounters(int day) {
        int upper = deadline + day;
        int lower = deadline;
        deadline = GameUtil.clamp(upper, 710, 0);
        Vector results = new Vector();
        ActionItem item = null;
        for (int i = 0; i < GameData.skillTable.length; i++) {
            if (GameData.skillTable[i].costs[23] == id && GameData.skillTable[i].costs[25] > lower && GameData.skillTable[i].costs[25] <= deadline && (item = GameData.getSkillDef((int) GameData.skillTable[i].id)) != null) {
                learnSkill(item.id);
                results.addElement(item);
            }
        }
        if (results.size() == 0) {
            return null;
        }
        ActionItem[] out = new ActionItem[results.size()];
        results.copyInto(out);
        return out;
    }

    /**
     * Level and experience are refused here. Values at 2, 4 and 6 are capped by their maxima at 3,
     * 5 and 7 and everything else by 9999, all through GameUtil.addClamped with a floor of 0.
     */
    private void setStatRaw(byte stat, int value) {
        int max;
        if (stat < 0 || stat >= stats.length || stat == 1 || stat == 0) {
            return;
        }
        switch (stat) {
            case 2:
                max = stats[3];
                break;
            case 4:
                max = stats[5];
                break;
            case 6:
                max = stats[7];
                break;
            default:
                max = 9999;
                break;
        }
        stats[stat] = GameUtil.addClamped(0, value, max, 0);
    }

    /**
     * For character 2 at its starting level 13 this is 1182, and each level above that adds 87.
     */
    public final int getExpToNext() {
        return baseStats[id][0] + (level - baseStats[id][9]) * baseStats[id][8];
    }

    /**
     * Treats exp as the hero's whole unspent experience. While it exceeds the requirement, the
     * requirement is paid, the level rises, growth is applied and the new level's growth points
     * are spent; the remainder is stored. Example for character 0 at level 1: 200 pays 75 and
     * reaches level 2 with 125 left, which is below 168, so experience becomes 125.
     */
    private boolean addExp(int exp) {
        int clamped = exp;
        if (exp > Integer.MAX_VALUE) {
            clamped = Integer.MAX_VALUE;
        } else if (clamped < 0) {
            clamped = 0;
        }
        // At level 30 the value is not stored at all, and false is returned.
        if (level >= 30) {
            return false;
        }
        int expNeeded = getExpToNext();
        if (clamped > expNeeded) {
            while (clamped > expNeeded && level < 30) {
                clamped -= expNeeded;
                // Raising by one through setLevel adds no growth, because its loop covers only
                // levels strictly in between; the growth is applied two lines below.
                addStat((byte) 0, 1);
                expNeeded = getExpToNext();
                applyLevelGrowth(level);
                getEncounters(getGrowth(level));
            }
            experience = clamped;
            return true;
        }
        experience = clamped;
        return false;
    }

    /**
     * Reads growthTable by the level above the character's starting level, so for character 1
     * (start 4) level 6 reads entry 2. Anything outside the row gives -1.
     */
    public final short getGrowth(int level) {
        int idx = level - baseStats[id][9];
        if (idx < 0 || idx >= growthTable[id].length) {
            return -1;
        }
        return growthTable[id][idx];
    }

    /**
     * Adds fixed per-character increments to the maxima and base combat stats, some only on even
     * levels, then refills the values at 2, 4 and 6 to the new maxima. Character 0 reaching level
     * 2 gains 98 at index 3 and 1 at index 11, while level 3 leaves index 11 alone; an unknown id
     * changes nothing.
     */
    private void applyLevelGrowth(int newLevel) {
        switch (id) {
            case 0:
                stats[3] += 98;
                stats[5] += 33;
                stats[7] += 20;
                stats[8] += 2;
                stats[9] += 3;
                stats[10] += 3;
                stats[11] += newLevel % 2 == 0 ? 1 : 0;
                break;
            case 1:
                stats[3] += 75;
                stats[5] += 51;
                stats[7] += 11;
                stats[8] += 2;
                stats[9] += 2;
                stats[10] += 3;
                stats[11] += 1;
                break;
            case 2:
                stats[3] += 93;
                stats[5] += 24;
                stats[7] += 26;
                stats[8] += 3;
                stats[9] += newLevel % 2 == 0 ? 3 : 2;
                stats[10] += 3;
                stats[11] += newLevel % 2 == 0 ? 1 : 0;
                break;
            case 3:
                stats[3] += 105;
                stats[5] += 22;
                stats[7] += 43;
                stats[8] += 3;
                stats[9] += 4;
                stats[10] += 3;
                stats[11] += newLevel % 2 == 0 ? 1 : 0;
                break;
            default:
                return;
        }
        stats[2] = stats[3];
        stats[4] = stats[5];
        stats[6] = stats[7];
    }

    /**
     * A null array and null entries never match.
     */
    private static boolean containsId(Item[] items, short id) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only raises the level: a target not above the current level is ignored, and a higher one is
     * capped at 30. Growth and growth points are applied for each level strictly between old and
     * new, so going from 1 to 4 applies 2 and 3; experience then restarts at 0 and current values
     * are refilled.
     */
    private void setLevel(int target) {
        int desired = target;
        if (desired < level + 1) {
            return;
        }
        if (desired <= 0) {
            desired = 1;
        } else if (desired > 30) {
            desired = 30;
        }
        for (int i = level + 1; i < desired; i++) {
            applyLevelGrowth(i);
            getEncounters(getGrowth(i));
        }
        experience = 0;
        level = desired;
        setStat((byte) 2, getStat(3));
        setStat((byte) 4, getStat(5));
        setStat((byte) 6, getStat(7));
    }

    /**
     * Type 0 adds the value to the stat and type 1 sets it; other types do nothing.
     */
    public final void applyEffect(byte type, byte stat, short value) {
        switch (type) {
            case 0:
                addStat(stat, value);
                return;
            case 1:
                setStat(stat, value);
        }
    }

    /**
     * Always draws frame 20 of the sprite sheet at the given point, and draws nothing when there
     * is no sheet.
     */
    public final void draw(Graphics g, int x, int y, short mode) {
        if (spriteSheet == null) {
            return;
        }
        Frame frame = spriteSheet.getFrame(20);
        frame.draw(g, x, y);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final int getMaxEnergy() {
        return maxEnergy;
    }

    /**
     * Kept between 0 and 100.
     */
    private void setMaxEnergy(int value) {
        maxEnergy = GameUtil.clamp(value, 100, 0);
    }

    /**
     * Joining moves the character's stored equipment from GameData.partyEquipment into the
     * inventory and equips each piece at the returned inventory index. Leaving unequips each slot,
     * writes the item id back and removes the item from the inventory, or writes -1 for an empty
     * slot.
     */
    public final void setSelected(boolean flag) {
        selected = flag;
        if (flag) {
            int slot = 0;
            for (int i = 0; i < GameData.partyEquipment[id].length; i++) {
                slot = GameData.addItem(GameData.partyEquipment[id][i], 1);
                // Negative results are skipped, and the 256 bound keeps the index storable in the
                // single byte serialize writes per slot.
                if (slot >= 0 && slot < 256) {
                    equip(slot, i);
                }
            }
        } else {
            Item item = null;
            for (int i = 0; i < GameData.partyEquipment[id].length; i++) {
                // Read before unequip, because unequip resets the slot to -1.
                int held = equipIds[i];
                unequip(i);
                if ((item = GameData.getInventoryItem(held)) == null) {
                    GameData.partyEquipment[id][i] = -1;
                } else {
                    GameData.partyEquipment[id][i] = item.id;
                    GameData.removeAt(held, 1);
                }
            }
        }
    }

    /**
     * Gives how far the gauge has moved from its start (speed) toward gaugeFull. Example: speed 10
     * and gauge 80 give (80 - 10) * 100 / (150 - 10) = 50.
     */
    public final int getGaugePercent() {
        int min = getSpeed();
        return (gauge - min) * 100 / (gaugeFull - min);
    }

    /**
     * A faster hero starts with a fuller gauge.
     */
    public final void resetGauge() {
        gauge = getSpeed();
    }

    /**
     * Random head start added on top of the current gauge.
     */
    public final void addRandomGauge() {
        gauge += GameUtil.random(50);
    }

    /**
     * Adds 4 per tick and caps at gaugeFull.
     */
    public final void tickGauge() {
        gauge += 4;
        if (gauge > gaugeFull) {
            gauge = gaugeFull;
        }
    }

    public final boolean isGaugeFull() {
        if (gauge >= gaugeFull) {
            return true;
        }
        return false;
    }

    /**
     * The hero is dead when the current value at index 2 is 0 or less.
     */
    public final boolean isDead() {
        if (stats[2] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes the save record. load reads exactly this sequence, so any change must go into both,
     * including the order with index 10 before 9. Status flags, bonuses, affinities and the items
     * list are not written, skills and cards go as a byte count followed by short ids, and null
     * comes back if writing fails.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(output);
        try {
            out.writeShort(id);
            out.writeUTF(name);
            out.writeUTF(job);
            out.writeShort(level);
            out.writeBoolean(selected);
            out.writeShort(stats[2]);
            out.writeShort(stats[4]);
            out.writeShort(stats[6]);
            out.writeShort(maxEnergy);
            out.writeUTF(spriteName);
            out.writeByte(boostElement);
            out.writeByte(boostAmount);
            out.writeShort(deadline);
            out.writeInt(experience);
            out.writeShort(stats[3]);
            out.writeShort(stats[5]);
            out.writeShort(stats[7]);
            out.writeShort(stats[8]);
            out.writeShort(stats[10]);
            out.writeShort(stats[9]);
            out.writeShort(stats[11]);
            out.writeShort(stats[12]);
            for (int i = 0; i < equipIds.length; i++) {
                // One byte per slot index; load reads each one back through GameUtil.toUnsigned.
                out.writeByte(equipIds[i]);
            }
            if (skills == null) {
                out.writeByte(0);
            } else {
                out.writeByte(skills.length);
                for (int i = 0; i < skills.length; i++) {
                    out.writeShort(skills[i].id);
                }
            }
            if (cards == null) {
                out.writeByte(0);
            } else {
                out.writeByte(cards.length);
                for (int i = 0; i < cards.length; i++) {
                    out.writeShort(cards[i].id);
                }
            }
            return output.toByteArray();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            GameUtil.close(output);
            GameUtil.close(out);
        }
        return null;
    }

    /**
     * Rebuilds a hero from serialize's record. Skill ids are resolved with getSkillDef and card
     * ids with getItemDef, and unknown ids are dropped; an empty result leaves the existing list
     * untouched. Any exception is printed, and the fields read up to that point stay set.
     */
    public final void load(DataInputStream in) {
        try {
            // typeId receives the same value as id.
            id = typeId = in.readShort();
            name = in.readUTF();
            job = in.readUTF();
            level = in.readShort();
            selected = in.readBoolean();
            stats[2] = in.readShort();
            stats[4] = in.readShort();
            stats[6] = in.readShort();
            maxEnergy = in.readShort();
            spriteName = in.readUTF();
            boostElement = in.readByte();
            boostAmount = in.readByte();
            deadline = in.readShort();
            experience = in.readInt();
            stats[3] = in.readShort();
            stats[5] = in.readShort();
            stats[7] = in.readShort();
            stats[8] = in.readShort();
            stats[10] = in.readShort();
            stats[9] = in.readShort();
            stats[11] = in.readShort();
            stats[12] = in.readShort();
            for (int i = 0; i < equipIds.length; i++) {
                equipIds[i] = GameUtil.toUnsigned(in.readByte());
            }
            Vector items = new Vector();
            ActionItem item = null;
            int skillCount = 0;
            if ((skillCount = in.readByte()) > 0) {
                for (int i = 0; i < skillCount; i++) {
                    if ((item = GameData.getSkillDef((int) in.readShort())) != null) {
                        items.addElement(item);
                    }
                }
                if (items.size() > 0) {
                    skills = new ActionItem[items.size()];
                    items.copyInto(skills);
                }
            }
            // The same Vector is reused for cards, so it has to be emptied first.
            items.removeAllElements();
            int cardCount = in.readByte();
            if (cardCount > 0) {
                for (int i = 0; i < cardCount; i++) {
                    if ((item = GameData.getItemDef((int) in.readShort())) != null) {
                        items.addElement(item);
                    }
                }
                if (items.size() > 0) {
                    cards = new ActionItem[items.size()];
                    items.copyInto(cards);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh hero from a base record. The level starts at the character's starting level
     * from baseStats, that level's growth points are spent and the base maxima and combat stats
     * are copied in. setStat then raises the level to the record's level, applying growth for
     * levels strictly in between, and reset refills everything; a record level of 6 for character
     * 0 applies levels 2 to 5.
     */
    public void loadBase(DataInputStream in) {
        try {
            id = in.readShort();
            name = in.readUTF();
            job = in.readUTF();
            spriteName = in.readUTF();
            selected = in.readBoolean();
            // Read here to keep the stream order, but used only after the base stats are in place.
            short startLevel = in.readShort();
            level = baseStats[id][9];
            getEncounters(getGrowth(level));
            stats[3] = baseStats[id][1];
            stats[5] = baseStats[id][2];
            stats[7] = baseStats[id][3];
            stats[8] = baseStats[id][4];
            stats[9] = baseStats[id][5];
            stats[10] = baseStats[id][6];
            stats[11] = baseStats[id][7];
            setStat((byte) 0, startLevel);
            reset();
            boostElement = in.readByte();
            boostAmount = in.readByte();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns an adjustment for an attack of the given element bit and power against target;
     * estimateDamage subtracts it, so a negative value means more damage. attribute and self are
     * two elements paired with the attack element: wood with earth and fire, fire with metal and
     * earth, earth with water and metal, water with fire and wood, metal with wood and water. Any
     * other element uses 32, which getAffinity answers with 0.
     */
    public static int computeDamage(int element, int value, Hero target) {
        if (target == null || value == 0) {
            return 0;
        }
        int adjValue = 0;
        int attribute = 0;
        switch (element) {
            case 2: // '\002'
                attribute = 16;
                break;
            case 8: // '\b'
                attribute = 1;
                break;
            case 16: // '\020'
                attribute = 4;
                break;
            case 4: // '\004'
                attribute = 8;
                break;
            case 1: // '\001'
                attribute = 2;
                break;
            default:
                attribute = 32;
                break;
        }
        int self = 0;
        switch (element) {
            case 2: // '\002'
                self = 8;
                break;
            case 8: // '\b'
                self = 16;
                break;
            case 16: // '\020'
                self = 1;
                break;
            case 4: // '\004'
                self = 2;
                break;
            case 1: // '\001'
                self = 4;
                break;
            default:
                self = 32;
                break;
        }
        // Affinity with the first pair gives -1.5 times the power. Failing that, affinity with the
        // second gives plus power times that affinity percent, and otherwise the result is minus
        // the power. getElementBonus is 0, so the (100 - bonus) factors change nothing: a wood
        // attack of power 20 on an earth-affinity target gives -30.
        if (target.getAffinity(attribute) > 0) {
            adjValue = (-value * 3 / 2) * (100 - target.getElementBonus(element)) / 100;
        } else if (target.getAffinity(self) > 0) {
            adjValue = value * (target.getElementBonus(self) + target.getAffinity(self)) / 100;
        } else {
            adjValue = -value * (100 - target.getElementBonus(element)) / 100;
        }
        // Scaled by GameUtil.randomSigned(10) percent, so -30 with a draw of 10 becomes -33.
        return adjValue + adjValue * GameUtil.randomSigned(10) / 100;
    }

    /**
     * Base attack at index 8, plus the attack of every equipped item, plus bonuses[0]; empty slots
     * add nothing.
     */
    public int getAttack() {
        int value = getStat(8);
        Equipment eq = null;
        for (int i = 0; i < equipIds.length; i++) {
            eq = getEquipment(i);
            value += eq == null ? 0 : eq.attack;
        }
        return value + bonuses[0];
    }

    /**
     * Same sum as getAttack, using defense at index 9 and bonuses[1].
     */
    public int getDefense() {
        int value = getStat(9);
        Equipment eq = null;
        for (int i = 0; i < equipIds.length; i++) {
            eq = getEquipment(i);
            value += eq == null ? 0 : eq.defense;
        }
        return value + bonuses[1];
    }

    /**
     * Same sum using speed at index 11 and bonuses[2]; getGaugePercent and resetGauge depend on
     * this result.
     */
    public int getSpeed() {
        int value = getStat(11);
        Equipment eq = null;
        for (int i = 0; i < equipIds.length; i++) {
            eq = getEquipment(i);
            value += eq == null ? 0 : eq.speed;
        }
        return value + bonuses[2];
    }

    /**
     * Has the same length as the slot array. Slots that are empty or hold non-equipment stay null.
     */
    public final Equipment[] getEquipped() {
        Equipment[] arr = new Equipment[equipIds.length];
        Item item = null;
        for (int i = 0; i < arr.length; i++) {
            item = GameData.getInventoryItem(equipIds[i]);
            if (item != null && item.isEquipment()) {
                arr[i] = (Equipment) item;
            }
        }
        return arr;
    }

    /**
     * itemId is an inventory index, and the item must match the slot's type in slotTypes. The
     * slot's previous item is unequipped first so its bonuses are not counted twice. The extras
     * then go to the bonus fields, the three stat bonuses raise the maxima at 3, 5 and 7, and each
     * affinity is added to its element.
     */
    public final void equip(int itemId, int slot) {
        if (slot < 0 || slot >= equipIds.length) {
            return;
        }
        Item item = GameData.getInventoryItem(itemId);
        if (item == null || item.type != slotTypes[slot]) {
            return;
        }
        unequip(slot);
        equipIds[slot] = itemId;
        Equipment eq = (Equipment) item;
        bonusAttack += eq.extraAttack;
        bonusDefense += eq.extraDefense;
        bonusSpeed += eq.extraSpeed;
        addStat((byte) 3, eq.hpBonus);
        addStat((byte) 5, eq.mpBonus);
        addStat((byte) 7, eq.enBonus);
        for (int i = 0; i < eq.affinities.length; i++) {
            addAffinity(attributeBits[i], eq.affinities[i]);
        }
        eq.applyTo(this);
    }

    /**
     * Reverses what equip added for the item in the slot, then empties the slot even when it held
     * no equipment.
     */
    public final void unequip(int slot) {
        if (slot < 0 || slot >= equipIds.length) {
            return;
        }
        Item item = GameData.getInventoryItem(equipIds[slot]);
        if (item != null && item.isEquipment()) {
            Equipment eq = (Equipment) item;
            bonusAttack -= eq.extraAttack;
            bonusDefense -= eq.extraDefense;
            bonusSpeed -= eq.extraSpeed;
            addStat((byte) 3, -eq.hpBonus);
            addStat((byte) 5, -eq.mpBonus);
            addStat((byte) 7, -eq.enBonus);
            for (int i = 0; i < eq.affinities.length; i++) {
                addAffinity(attributeBits[i], -eq.affinities[i]);
            }
            // type 11 equipment takes back the items it granted
            if (eq.type == 11) {
                removeItem(eq.firstItem);
                removeItem(eq.secondItem);
                removeItem(eq.thirdItem);
            }
        }
        equipIds[slot] = -1;
    }

    /**
     * Casts whatever item sits at that inventory index; equip stores only items that passed the
     * slot-type check.
     */
    public final Equipment getEquipment(int slot) {
        if (slot < 0 || slot >= equipIds.length) {
            return null;
        }
        Item item = GameData.getInventoryItem(equipIds[slot]);
        if (item == null) {
            return null;
        }
        return (Equipment) item;
    }

    /**
     * element may carry several bits, and each element named gets value added within -128 to 127.
     */
    public final void addAffinity(int element, int value) {
        if (element == 0) {
            return;
        }
        if ((element & 16) != 0) {
            earthAffinity = (short) GameUtil.addClamped(earthAffinity, value, 127, -128);
        }
        if ((element & 1) != 0) {
            metalAffinity = (short) GameUtil.addClamped(metalAffinity, value, 127, -128);
        }
        if ((element & 8) != 0) {
            fireAffinity = (short) GameUtil.addClamped(fireAffinity, value, 127, -128);
        }
        if ((element & 4) != 0) {
            waterAffinity = (short) GameUtil.addClamped(waterAffinity, value, 127, -128);
        }
        if ((element & 2) != 0) {
            woodAffinity = (short) GameUtil.addClamped(woodAffinity, value, 127, -128);
        }
    }

    /**
     * Takes a single element bit; combined bits or other values return 0. The boost is added only
     * when boostElement equals that bit, and negative totals read as 0, so computeDamage's > 0
     * tests ignore them.
     */
    public final short getAffinity(int element) {
        int value = 0;
        switch (element) {
            case 4:
                value = waterAffinity;
                break;
            case 2:
                value = woodAffinity;
                break;
            case 8:
                value = fireAffinity;
                break;
            case 16:
                value = earthAffinity;
                break;
            case 1:
                value = metalAffinity;
                break;
            default:
                return 0;
        }
        if (element == boostElement) {
            value += boostAmount;
        }
        if (value < 0) {
            value = 0;
        }
        return (short) value;
    }

    /**
     * Returns 0 for every element, which keeps computeDamage's percentage factors at 100.
     */
    private int getElementBonus(int element) {
        switch (element) {
            case 1:
                return 0;
            case 2:
                return 0;
            case 4:
                return 0;
            case 8:
                return 0;
            case 16:
                return 0;
        }
        return 0;
    }

    /**
     * Replaces, rather than adds to, the affinity of each element bit set in element, within -127
     * to 127.
     */
    public final void setAffinity(byte element, int value) {
        if ((element & 16) != 0) {
            earthAffinity = (short) GameUtil.addClamped(0, value, 127, -127);
        }
        if ((element & 1) != 0) {
            metalAffinity = (short) GameUtil.addClamped(0, value, 127, -127);
        }
        if ((element & 8) != 0) {
            fireAffinity = (short) GameUtil.addClamped(0, value, 127, -127);
        }
        if ((element & 4) != 0) {
            waterAffinity = (short) GameUtil.addClamped(0, value, 127, -127);
        }
        if ((element & 2) != 0) {
            woodAffinity = (short) GameUtil.addClamped(0, value, 127, -127);
        }
    }

    /**
     * Appends the skill definition unless one with the same id is already known; unknown ids are
     * ignored. The array is reallocated one entry longer each time.
     */
    public final void learnSkill(short skillId) {
        ActionItem item = GameData.getSkillDef((int) skillId);
        if (item == null) {
            return;
        }
        if (skills == null) {
            skills = new ActionItem[1];
            skills[0] = item;
            return;
        }
        if (containsId(skills, skillId)) {
            return;
        }
        ActionItem[] arr = new ActionItem[skills.length + 1];
        System.arraycopy(skills, 0, arr, 0, skills.length);
        arr[arr.length - 1] = item;
        skills = arr;
    }

    /**
     * Follows learnSkill's pattern, resolving through getItemDef into items.
     */
    public final void addItem(short itemId) {
        ActionItem item = GameData.getItemDef((int) itemId);
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ActionItem[1];
            items[0] = item;
            return;
        }
        if (containsId(items, itemId)) {
            return;
        }
        ActionItem[] arr = new ActionItem[items.length + 1];
        System.arraycopy(items, 0, arr, 0, items.length);
        arr[arr.length - 1] = item;
        items = arr;
    }

    /**
     * Drops every entry with that id and compacts the array, which becomes null when empty.
     * Without a match the array is left as it is.
     */
    public final void removeItem(short itemId) {
        if (items == null) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].id == itemId) {
                items[i] = null;
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        Vector vec = new Vector();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                vec.addElement(items[i]);
            }
        }
        if (vec.size() == 0) {
            items = null;
            return;
        }
        items = new ActionItem[vec.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (ActionItem) vec.elementAt(i);
        }
    }

    /**
     * Follows addItem's pattern for the card list that serialize saves.
     */
    public final void addCard(short cardId) {
        ActionItem item = GameData.getItemDef((int) cardId);
        if (item == null) {
            return;
        }
        if (cards == null) {
            cards = new ActionItem[1];
            cards[0] = item;
            return;
        }
        if (containsId(cards, cardId)) {
            return;
        }
        ActionItem[] arr = new ActionItem[cards.length + 1];
        System.arraycopy(cards, 0, arr, 0, cards.length);
        arr[arr.length - 1] = item;
        cards = arr;
    }

    /**
     * Returns the field itself, or null when the hero holds no cards.
     */
    public final ActionItem[] getCards() {
        return cards;
    }

    public final ActionItem[] getSkills() {
        return skills;
    }

    /**
     * Clears the three battle bonuses but leaves bonusRates as they are.
     */
    public final void resetBonuses() {
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = 0;
        }
    }

    /**
     * A negative mask clears the bits of its magnitude, so -4 clears the stun bit 4, and zero
     * clears all. A positive mask sets only bits not in immunity and returns false when immunity
     * blocks them all; mask 20 with immunity 4 sets 16 only.
     */
    public final boolean setStatusFlags(short mask) {
        short effective = 0;
        if (mask < 0) {
            statusFlags = (short) (statusFlags & (-mask ^ 0xffffffff));
        } else if (mask == 0) {
            statusFlags = 0;
        } else {
            effective = (short) (mask & (immunity ^ 0xffffffff));
            if (effective == 0) {
                return false;
            }
            statusFlags = (short) (statusFlags | effective);
        }
        return true;
    }

    public final void setUserData(int value) {
        userData = value;
    }

    public final int getUserData() {
        return userData;
    }

    public final short getStatusFlags() {
        return statusFlags;
    }

    /**
     * Copies identity, level, experience, stats, equipment slots and the skill and card lists into
     * new arrays that share the same definitions. Fields not listed, such as flags, affinities,
     * bonuses, gauge and items, keep the constructor's defaults.
     */
    public final Hero copy() {
        Hero c = new Hero();
        c.id = id;
        c.typeId = typeId;
        c.name = name;
        c.job = job;
        c.level = level;
        c.selected = selected;
        c.maxEnergy = maxEnergy;
        c.spriteName = spriteName;
        c.boostElement = boostElement;
        c.boostAmount = boostAmount;
        c.deadline = deadline;
        c.experience = experience;
        System.arraycopy(stats, 0, c.stats, 0, stats.length);
        System.arraycopy(equipIds, 0, c.equipIds, 0, equipIds.length);
        if (skills != null) {
            c.skills = new ActionItem[skills.length];
            System.arraycopy(skills, 0, c.skills, 0, skills.length);
        }
        if (cards != null) {
            c.cards = new ActionItem[cards.length];
            System.arraycopy(cards, 0, c.cards, 0, cards.length);
        }
        return c;
    }

    /**
     * Finds the slot holding an inventory index, or returns -1.
     */
    public final int indexOfEquip(int itemId) {
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stun is bit 4 of statusFlags.
     */
    public final boolean isStunned() {
        if ((statusFlags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Any of bits 16, 64, 128 or 256 counts as confused.
     */
    public final boolean isConfused() {
        if ((statusFlags & 128) != 0 || (statusFlags & 256) != 0 || (statusFlags & 16) != 0 || (statusFlags & 64) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Either bit 512 or bit 2048 counts as sealed.
     */
    public final boolean isSealed() {
        if ((statusFlags & 2048) != 0 || (statusFlags & 512) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts the living heroes other than this one, fills an array of exactly that size and
     * returns the entry at GameUtil.random(count). Returns null when there is none.
     */
    public final Hero pickAlly(Hero[] list) {
        int count = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null && !list[i].isDead() && list[i] != this) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Hero[] arr = new Hero[count];
        int idx = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null && !list[i].isDead() && list[i] != this) {
                arr[idx] = list[i];
                idx++;
            }
        }
        return arr[GameUtil.random(count)];
    }

    public final void clearBonus(int idx) {
        if (idx < 0 || idx >= bonuses.length) {
            return;
        }
        bonuses[idx] = 0;
    }

    /**
     * Stores type in bonuses and value in bonusRates at the same index; out-of-range indices are
     * ignored.
     */
    public final void setBonus(int idx, int type, int value) {
        if (idx < 0 || idx >= bonuses.length) {
            return;
        }
        bonuses[idx] = type;
        bonusRates[idx] = value;
    }

    /**
     * Takes attack minus the target's defense and adjusts it by the weapon element through
     * computeDamage. It then applies a GameUtil.randomSigned(10) percent jitter, cuts damage to a
     * fleeing target, floors it at 1 and doubles it for specials. Example: attack 50, defense 20
     * and a wood weapon of power 10 on an earth-affinity target give about 30 + 15 = 45 before the
     * random steps.
     */
    public final int estimateDamage(Hero target, boolean isSpecial) {
        if (target == null) {
            return 0;
        }
        int dmg = getAttack() - target.getDefense();
        Equipment weapon = getEquipment(0);
        if (weapon != null) {
            dmg -= computeDamage(weapon.element, weapon.elementPower, target);
        }
        dmg = dmg * (100 + GameUtil.randomSigned(10)) / 100;
        if (target.fleeing) {
            dmg = dmg * (50 + GameUtil.random(50)) / 100;
        }
        if (dmg <= 0) {
            dmg = 1;
        }
        if (isSpecial) {
            dmg <<= 1;
        }
        return dmg;
    }

    /**
     * Current value at 2 as a whole percent of the maximum at 3, so 50 of 200 gives 25.
     */
    public final int getHpRatio() {
        return getStat(2) * 100 / getStat(3);
    }

    public final ActionItem[] getItems() {
        return items;
    }

    /**
     * setStatRaw cuts 9999 down to each maximum, so this refills the current values. Max energy
     * returns to 100, and status flags and user data clear.
     */
    public final void reset() {
        setStat((byte) 2, 9999);
        setStat((byte) 4, 9999);
        setStat((byte) 6, 9999);
        setStat((byte) 14, 100);
        statusFlags = 0;
        userData = 0;
    }

    /**
     * Slots 7 and 8 take type 11 items per slotTypes, and their applyTo effects are applied again.
     */
    public final void applyAccessories() {
        Equipment eq = null;
        if ((eq = getEquipment(7)) != null) {
            eq.applyTo(this);
        }
        if ((eq = getEquipment(8)) != null) {
            eq.applyTo(this);
        }
    }

    /**
     * Gives a one-character label for a single element bit, and an empty string for anything else.
     */
    public static String getElementName(int type) {
        switch (type) {
            case 1:
                return "金";
            case 2:
                return "木";
            case 8:
                return "火";
            case 16:
                return "土";
            case 4:
                return "水";
        }
        return "";
    }

    /**
     * Passes value to GameData.addTalismanProgress once for each type 11 item in slots 7 and 8.
     */
    public final void notifyAccessories(int value) {
        Item item = getEquipment(7);
        if (item != null && item.type == 11) {
            GameData.addTalismanProgress(item.id, value);
        }
        item = getEquipment(8);
        if (item != null && item.type == 11) {
            GameData.addTalismanProgress(item.id, value);
        }
    }
}
