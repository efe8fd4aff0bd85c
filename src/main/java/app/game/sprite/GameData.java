/*
 * Holds the game's shared state in static fields and helpers: texts, item, skill and growth
 * definitions from bundled resources, the hero roster and active party, a 255-slot inventory, map
 * switches, camera and fade settings, save slots, purchased multipliers and background music.
 * Startup runs initTables, then the image loaders and finishLoad, which also reads the config
 * record. resetGame builds a new game from the bytes that loadNewGameData read, and it needs
 * spriteSheets filled first. Item definitions are parsed on demand from i.dat offsets indexed once
 * and kept in cache, which also holds portrait sheets by name. Saves and purchases live in the
 * record stores save and config.
 */
package app.game.sprite;

import app.ui.GameMap;
import engine.anim.SpriteSheet;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import item.ActionItem;
import item.Item;
import main.Command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameData {
    public static String version = "1.0.0";

    // texts and options
    public static String[] strings;
    public static String[][] tips;
    public static String[] loadingTips;
    public static String[] optionNames;
    /**
     * Entry 0 is the music switch: playMusic loads nothing while it is false, and applyMusicToggle
     * starts or stops the loaded player from it.
     */
    public static boolean[] toggles = { false, true, true };
    public static boolean vibrate = true;
    public static boolean autoSave = true;

    // definitions
    public static ActionItem[] skillTable;
    /**
     * The whole of i.dat is kept so findItem can parse one record later; itemOffsets maps an
     * Integer item id to the byte offset where that record starts.
     */
    private static byte[] itemData;
    private static Hashtable itemOffsets = new Hashtable();
    /**
     * One table with two kinds of key: Integer item ids from findItem and String sheet names from
     * cacheSheet. release only removes Integer keys.
     */
    public static Hashtable cache = new Hashtable();
    /**
     * Name from the latest getSheet call, which is the key the next cacheSheet uses.
     */
    private static String sheetName;

    // party and inventory; newGameData = /h.dat, parsed by resetGame
    private static byte[] newGameData;
    /**
     * sprites is the full roster from h.dat; heroes holds the selected ones in roster order, and
     * heroes[0] is the leader.
     */
    public static Hero[] sprites;
    public static Hero[] heroes;
    /**
     * Parallel arrays: a stackable slot's count is at most 255, an equipment slot's count is 1,
     * and an empty slot is null with count 0.
     */
    public static Item[] inventorySlots = new Item[255];
    public static int[] slotCounts = new int[255];
    /**
     * Rows are indexed by hero id rather than roster position, with Hero.indices.length entries
     * each.
     */
    public static int[][] partyEquipment;
    public static int gold;
    /**
     * Rows are {item id, accumulated value}, and the field is null while no row exists; encodeGrid
     * and readGrid write and read grids of this shape.
     */
    public static int[][] flags;
    public static int counter;

    // map, scripts, camera and screen effects
    public static GameMap stage;
    public static Object currentScene;
    public static int startMapId = -1;
    public static int startTileX;
    public static int startTileY;
    /**
     * Map id (Integer) to the result of stage.save(), stored by releaseAll and selectSave.
     */
    public static Hashtable extraData = new Hashtable();
    /**
     * 256 bytes of 8 switches each, addressed by setSwitch, clearSwitch and isFlagSet.
     */
    public static byte[] mapData = new byte[256];
    public static Command pendingCommand;
    public static short playerId;
    public static boolean followersShown = true;
    /**
     * resetWorld sets these back to mode 1 aimed at playerId.
     */
    public static int pendingMode = 1;
    public static short pendingTarget;
    public static boolean inputLocked;
    public static byte fadeType;
    public static byte fadeSpeed;
    public static int fadeTarget;
    public static byte shakeAmount;
    public static byte shakeSpeed;
    public static byte shakeDuration;
    public static boolean flagEnabled;
    public static boolean cheatsEnabled;
    public static int turn;

    // saves and purchases
    public static SaveData tempState;
    /**
     * Purchased boosts, stored as single bytes in the config record by persist and read back by
     * finishLoad.
     */
    public static int goldMultiplier = 1;
    public static int expMultiplier = 1;
    public static boolean editorUnlocked;

    // music
    public static int playingMusic = -1;
    /**
     * wantedMusic keeps the last requested id even when music is off or loading failed;
     * playingMusic is -1 whenever no player was started.
     */
    public static int wantedMusic = -1;
    private static Player player;

    // images loaded by LoadingScreen (loadIcons, finishLoad)
    public static SpriteSheet[] spriteSheets;
    public static Image okIcon, backIcon, menuIcon, closeIcon, arrowImage, scrollIcon;
    public static Image digitImage, smallDigitImage, panelImage, barFrameImage, starImage, statImage, slashIcon,
            textImage, elementsImage, coinIcon, numGreenImage, numRedImage, tabSelected, tabNormal, meImage, inImage,
            taImage;
    public static int digitWidth, smallDigitWidth, starWidth;
    public static Image[] heroIcons;
    public static Image[] itemImages;
    // the hero icons, then the equipment-comparison icon
    public static Image[] icons;
    // second names of the same images
    public static Image digitSheet, coinPanel, goldIcon, scoreIcon;
    /**
     * Cell width for drawMark; finishLoad sets it to digitWidth.
     */
    public static int charWidth;
    public static int numberGap = 2;
    /**
     * BattleScreen draws turn gauges with barColor1, HP with barColor2, the stat 4/5 bar with
     * barColor3 and the stat 6/7 bar with barColor4.
     */
    public static int barColor1 = 0xffff00;
    public static int barColor2 = 0xff0000;
    public static int barColor3 = 0x0000ff;
    public static int barColor4 = 0x00ff00;

    private GameData() {
    }

    // ---------------------------------------------------------------- loading

    public static String getText(int index) {
        return strings[index];
    }

    /**
     * Reads texts 70, 71 and 69 in that order, so strings must be loaded first.
     */
    public static void initData() {
        optionNames = new String[] { strings[70], strings[71], strings[69] };
    }

    /**
     * Three files are read in a single try. i.dat is a short count followed by item records, and
     * only each record's start offset is kept. s.dat is a short count followed by records that
     * must each parse as an ActionItem. g.dat is a byte row count, and each row is a byte length
     * followed by shorts. If a read fails, printing the trace ends the method, so the tables after
     * the failing point keep their previous values.
     */
    public static void initTables() {
        itemData = readResource("/i.dat");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(itemData));
        try {
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                // Bytes already consumed equal the record's start: with a 2-byte count and a first
                // record of 30 bytes, the offsets are 2 and then 32.
                int offset = itemData.length - in.available();
                // Items that share an id keep the offset of the last one read.
                itemOffsets.put(new Integer(Item.read(in).id), new Integer(offset));
            }
            in = new DataInputStream(new ByteArrayInputStream(readResource("/s.dat")));
            skillTable = new ActionItem[in.readShort()];
            for (int i = 0; i < skillTable.length; i++) {
                skillTable[i] = (ActionItem) Item.read(in);
            }
            in = new DataInputStream(new ByteArrayInputStream(readResource("/g.dat")));
            Hero.growthTable = new short[in.readByte()][];
            for (int i = 0; i < Hero.growthTable.length; i++) {
                Hero.growthTable[i] = new short[in.readByte()];
                for (int j = 0; j < Hero.growthTable[i].length; j++) {
                    Hero.growthTable[i][j] = in.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The six button and cursor images come from the ic.pak archive.
     */
    public static void loadIcons() {
        ResourceLoader pack = ResourceLoader.open("/ic.pak");
        okIcon = pack.getImage("ok.png");
        backIcon = pack.getImage("back.png");
        menuIcon = pack.getImage("menu.png");
        closeIcon = pack.getImage("close.png");
        arrowImage = pack.getImage("arrow.png");
        scrollIcon = pack.getImage("scroll.png");
    }

    public static void loadNewGameData() {
        newGameData = readResource("/h.dat");
    }

    /**
     * Runs after the other images are set: it aliases digit and coin images, builds icons from
     * heroIcons 0..3 plus meImage, and fills spriteSheets[3]. It then opens or creates config;
     * record 1 holds the three bytes written by persist, read in the same order, and readBoolean
     * treats any nonzero byte as true. With an empty store the defaults 1, 1 and false stay.
     */
    public static void finishLoad() {
        digitSheet = digitImage;
        charWidth = digitWidth;
        coinPanel = goldIcon = scoreIcon = coinIcon;
        icons = new Image[] { heroIcons[0], heroIcons[1], heroIcons[2], heroIcons[3], meImage };
        spriteSheets[3] = SpriteSheet.load("r3");
        try {
            RecordStore rs = RecordStore.openRecordStore("config", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                goldMultiplier = in.readByte();
                expMultiplier = in.readByte();
                editorUnlocked = in.readBoolean();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the resource in 1 KB chunks until read returns -1. A missing resource makes
     * getResourceAsStream return null, so the read throws; the trace is printed and whatever was
     * copied, possibly an empty array, is returned.
     */
    private static byte[] readResource(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = GameData.class.getResourceAsStream(name);
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- definitions

    // a definition is parsed from i.dat when first asked for and kept in cache until released
    public static Item findItem(int id) {
        // A cache hit returns the same object each time. A miss parses one record from the stored
        // offset and caches it. An id with no offset, or a parse failure, gives null and caches
        // nothing. Example: findItem(5) twice returns one object; after release(5), the next call
        // returns a newly parsed one.
        Integer key = new Integer(id);
        Item item = (Item) cache.get(key);
        Integer offset = (Integer) itemOffsets.get(key);
        if (item == null && offset != null) {
            try {
                // The stream runs from the record's offset to the end of i.dat; Item.read consumes
                // only the one record it needs.
                item = Item.read(new DataInputStream(new ByteArrayInputStream(itemData, offset.intValue(),
                        itemData.length - offset.intValue())));
                cache.put(key, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns null both for unknown ids and for definitions that are not ActionItems.
     */
    public static ActionItem getItemDef(int id) {
        Item item = findItem(id);
        return item instanceof ActionItem ? (ActionItem) item : null;
    }

    /**
     * The next findItem for this id parses the record again.
     */
    public static void release(int id) {
        cache.remove(new Integer(id));
    }

    /**
     * Linear search of the table built by initTables; the first matching id wins, and null means
     * no match.
     */
    public static ActionItem getSkillDef(int id) {
        for (int i = 0; i < skillTable.length; i++) {
            if (skillTable[i].id == id) {
                return skillTable[i];
            }
        }
        return null;
    }

    // portrait sheets: getSheet(name) remembers the name that a following cacheSheet(sheet) stores it under
    public static SpriteSheet getSheet(String name) {
        // A miss returns null. The caller then builds the sheet and passes it to cacheSheet, and
        // it must not call getSheet with another name in between, or the sheet is stored under the
        // wrong key.
        sheetName = name;
        return (SpriteSheet) cache.get(name);
    }

    public static void cacheSheet(SpriteSheet sheet) {
        cache.put(sheetName, sheet);
    }

    /**
     * e.dat is read again on every call and is a short count followed by records, each a short id,
     * a short byte length and that many bytes. Records are skipped until the id matches, and a
     * stream over only that record's bytes is returned. An absent id or a read error gives null.
     */
    public static DataInputStream loadEnemy(int id) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readResource("/e.dat")));
        try {
            for (int count = in.readShort(); count > 0; count--) {
                short recordId = in.readShort();
                byte[] record = new byte[in.readShort()];
                in.readFully(record);
                if (recordId == id) {
                    return new DataInputStream(new ByteArrayInputStream(record));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---------------------------------------------------------------- new game, party

    public static void resetGame() {
        inventorySlots = new Item[255];
        slotCounts = new int[255];
        mapData = new byte[256];
        extraData = new Hashtable();
        flags = null;
        pendingCommand = null;
        followersShown = true;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(newGameData));
        try {
            startMapId = in.readShort();
            startTileX = in.readShort();
            startTileY = in.readShort();
            gold = in.readInt();
            sprites = new Hero[in.readByte()];
            // Because rows are indexed by hero.id, each hero id in h.dat must be below the hero
            // count; spriteSheets is indexed by the same id.
            partyEquipment = new int[sprites.length][Hero.indices.length];
            for (int i = 0; i < sprites.length; i++) {
                Hero hero = new Hero();
                hero.loadBase(in);
                hero.typeId = (short) hero.id;
                hero.spriteSheet = spriteSheets[hero.id];
                for (int j = 0; j < partyEquipment[hero.id].length; j++) {
                    partyEquipment[hero.id][j] = in.readShort();
                }
                for (int n = in.readByte(); n > 0; n--) {
                    hero.addCard(in.readShort());
                }
                sprites[i] = hero;
            }
            // Goes through addItem(int, int), so an id missing from i.dat is skipped.
            for (int n = in.readByte(); n > 0; n--) {
                addItem(in.readShort(), in.readByte());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The active party is whoever loadBase left selected.
        heroes = selectActive(sprites);
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].setSelected(true);
        }
    }

    /**
     * Keeps roster order, and an empty roster or selection gives an empty array rather than null.
     */
    public static Hero[] selectActive(Hero[] roster) {
        Vector active = new Vector();
        for (int i = 0; i < roster.length; i++) {
            if (roster[i].isSelected()) {
                active.addElement(roster[i]);
            }
        }
        Hero[] result = new Hero[active.size()];
        active.copyInto(result);
        return result;
    }

    /**
     * Searches the whole roster; findSprite below searches only the active party.
     */
    public static Hero findHero(short id) {
        return find(sprites, id);
    }

    public static Hero findHero(String name) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].name.equals(name)) {
                return sprites[i];
            }
        }
        return null;
    }

    public static Hero findSprite(short id) {
        return find(heroes, id);
    }

    private static Hero find(Hero[] list, short id) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].id == id) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * slot is a position in the active party; an out-of-range slot gives -1.
     */
    public static int getHeroId(byte slot) {
        return slot >= 0 && slot < heroes.length ? heroes[slot].id : -1;
    }

    /**
     * The new member takes the leader's position. Because updateParty keeps roster order, the
     * newcomer can become leader: with roster A, B, C and only B and C selected, adding A makes A
     * heroes[0].
     */
    public static void addHero(Hero hero) {
        if (hero.isSelected()) {
            return;
        }
        hero.posX = heroes[0].posX;
        hero.posY = heroes[0].posY;
        hero.setSelected(true);
        updateParty();
    }

    /**
     * The last remaining member cannot be removed; removing the leader passes the lead to the next
     * selected hero in roster order.
     */
    public static void removeHero(Hero hero) {
        if (!hero.isSelected() || heroes.length == 1) {
            return;
        }
        hero.setSelected(false);
        updateParty();
    }

    // rebuild the party from the roster; the map follows a new leader
    private static void updateParty() {
        heroes = selectActive(sprites);
        // heroes must not be empty here; removeHero's one-member guard keeps it that way.
        playerId = heroes[0].typeId;
        if (stage != null) {
            stage.setLeader(heroes[0]);
        }
    }

    // ---------------------------------------------------------------- inventory (255 slots)

    public static Item getInventoryItem(int slot) {
        // Out-of-range slots read as empty: null item and count 0.
        return slot >= 0 && slot < inventorySlots.length ? inventorySlots[slot] : null;
    }

    public static int getItemCount(int slot) {
        return slot >= 0 && slot < slotCounts.length ? slotCounts[slot] : 0;
    }

    /**
     * Returns -1 when the id has no definition.
     */
    public static int addItem(int id, int count) {
        Item item = findItem(id);
        return item == null ? -1 : addItem(item, count);
    }

    // stackable items share one slot, each piece of equipment takes its own; returns the (last) slot or -1
    public static int addItem(Item item, int count) {
        int slot = -1;
        // A stackable item reuses any slot holding its id, worn or not, or else takes the first
        // free slot. The count is capped at 255, so 250 plus 10 stores 255 and drops 5. A full
        // inventory returns -1 and changes nothing.
        if (item.isStackable()) {
            slot = findSlot(item, false);
            if (slot < 0) {
                slot = findSlot(null, false);
            }
            if (slot >= 0) {
                inventorySlots[slot] = item;
                slotCounts[slot] = Math.min(slotCounts[slot] + count, 255);
            }
            return slot;
        }
        // Equipment fills one free slot per piece. If space runs out, the pieces already placed
        // stay and -1 is returned: asking for 3 with 2 free slots places 2.
        for (int i = 0; i < count; i++) {
            if ((slot = findSlot(null, false)) < 0) {
                return -1;
            }
            inventorySlots[slot] = item;
            slotCounts[slot] = 1;
        }
        return slot;
    }

    // first slot holding this definition (null: first free slot); skipWorn skips slots a party hero wears
    public static int findSlot(Item item, boolean skipWorn) {
        for (int i = 0; i < inventorySlots.length; i++) {
            Item it = inventorySlots[i];
            // Slots match on item id, not object identity, so a re-parsed definition after release
            // still finds its slots.
            if (item == null ? it == null : it != null && it.id == item.id && !(skipWorn && isEquipped(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No bounds check. Taking more than the slot holds empties it: 3 minus 5 gives -2, which is
     * cleared to an empty slot.
     */
    public static void removeAt(int slot, int count) {
        slotCounts[slot] -= count;
        if (slotCounts[slot] <= 0) {
            slotCounts[slot] = 0;
            inventorySlots[slot] = null;
        }
    }

    public static void removeItem(Item item, int count) {
        // Each pass takes from the first slot of this id that no party member wears, until count
        // is met or no such slot is left; any shortfall is ignored. Worn pieces are never removed
        // here.
        for (int slot; count > 0 && (slot = findSlot(item, true)) >= 0;) {
            int n = Math.min(count, slotCounts[slot]);
            removeAt(slot, n);
            count -= n;
        }
    }

    /**
     * Worn pieces are counted too.
     */
    public static int countOf(Item item) {
        int total = 0;
        for (int i = 0; i < inventorySlots.length; i++) {
            if (inventorySlots[i] != null && inventorySlots[i].id == item.id) {
                total += slotCounts[i];
            }
        }
        return total;
    }

    /**
     * Only the active party is checked, so a slot worn by a hero outside the party counts as not
     * equipped.
     */
    public static boolean isEquipped(int slot) {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].indexOfEquip(slot) >= 0) {
                return true;
            }
        }
        return false;
    }

    // item-list page of an item type: 1 usable, 2 weapons, 3 armour, 4 accessories, 5 talismans,
    // 6 companions; page 0 lists everything
    private static int pageOf(byte type) {
        // Types not listed fall to page 0, so they appear only in the full list.
        switch (type) {
            case 0:
            case 1:
                return 1;
            case 4:
                return 2;
            case 6:
            case 7:
            case 8:
            case 9:
                return 3;
            case 10:
                return 4;
            case 11:
                return 5;
            case 16:
                return 6;
        }
        return 0;
    }

    // includeWorn (true at every call) lists worn pieces too: selling one then shows text 47 (SellPage)
    public static int[] listItemIds(byte page, boolean includeWorn) {
        // Returns slot indexes rather than item ids, in slot order, or null when nothing matches.
        Vector ids = new Vector();
        for (int i = 0; i < inventorySlots.length; i++) {
            if (inventorySlots[i] != null && (page == 0 || pageOf(inventorySlots[i].type) == page)
                    && (includeWorn || !isEquipped(i))) {
                ids.addElement(new Integer(i));
            }
        }
        return toArray(ids);
    }

    /**
     * Returns the slot indexes whose item has exactly this type, or null when none do.
     */
    public static int[] listIdsByType(byte type) {
        Vector ids = new Vector();
        for (int i = 0; i < inventorySlots.length; i++) {
            if (inventorySlots[i] != null && inventorySlots[i].type == type) {
                ids.addElement(new Integer(i));
            }
        }
        return toArray(ids);
    }

    private static int[] toArray(Vector ids) {
        // Callers get null, not an empty array, when nothing matched.
        if (ids.size() == 0) {
            return null;
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) ids.elementAt(i)).intValue();
        }
        return result;
    }

    // script opcode 36: op 0 gives, any other op takes `value` of item `id` (-1 = silver)
    public static void applyVariable(short id, byte op, short value) {
        if (id == -1) {
            // Silver never drops below zero: 30 taking 50 leaves 0.
            gold = Math.max(0, op == 0 ? gold + value : gold - value);
        } else if (op == 0) {
            addItem(id, value);
        } else if (findItem(id) != null) {
            removeItem(findItem(id), value);
        }
    }

    // progress of a worn talisman: flags rows are {item id, accumulated value}
    public static void addTalismanProgress(int id, int value) {
        // A null flags array counts as zero rows. A known id accumulates in place; a new id grows
        // the array by one row holding {id, value}.
        int rows = flags == null ? 0 : flags.length;
        for (int i = 0; i < rows; i++) {
            if (flags[i][0] == id) {
                flags[i][1] += value;
                return;
            }
        }
        int[][] grown = new int[rows + 1][];
        if (rows > 0) {
            System.arraycopy(flags, 0, grown, 0, rows);
        }
        grown[rows] = new int[] { id, value };
        flags = grown;
    }

    /**
     * Layout: a short row count, then for each row a byte length followed by that many ints; this
     * is the format encodeGrid writes.
     */
    public static int[][] readGrid(DataInputStream in) throws IOException {
        int[][] grid = new int[in.readShort()][];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = new int[in.readByte()];
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = in.readInt();
            }
        }
        return grid;
    }

    public static byte[] encodeGrid(int[][] grid) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // A null grid is written as zero rows, so reading it back gives an empty array rather
            // than null.
            out.writeShort(grid == null ? 0 : grid.length);
            for (int i = 0; grid != null && i < grid.length; i++) {
                out.writeByte(grid[i].length);
                for (int j = 0; j < grid[i].length; j++) {
                    out.writeInt(grid[i][j]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    // ---------------------------------------------------------------- switches and scripts

    // switch v (0..7) of byte i of mapData
    public static void setSwitch(byte i, byte v) {
        // The mask maps a negative byte into 128..255: i = -1 is byte 255, and v = 3 sets bit 0x08
        // there.
        mapData[i & 0xff] |= 1 << v;
    }

    public static void clearSwitch(byte i, byte v) {
        mapData[i & 0xff] &= ~(1 << v);
    }

    public static boolean isFlagSet(short i, short v) {
        // Only the low 8 bits of i are used, so i = 256 reads byte 0.
        return (mapData[i & 0xff] & 1 << v) != 0;
    }

    // a fresh tree every call: a finished Command never runs again
    public static Command findCommand(int mapId, int id) {
        // A script on the loaded map comes from the stage; any other map's script is read through
        // GameMap.readScript. null means the script does not exist.
        byte[] script = stage != null && stage.mapId == mapId ? stage.getScript(id)
                : GameMap.readScript(mapId, id);
        if (script == null) {
            return null;
        }
        return Command.read(new DataInputStream(new ByteArrayInputStream(script)), null);
    }

    // leave the current map, keeping its state for the next visit and for saves
    public static void releaseAll() {
        if (stage != null) {
            // The saved state replaces any earlier entry for this map id; stage itself is released
            // but not set to null here.
            extraData.put(new Integer(stage.mapId), stage.save());
            stage.release();
        }
    }

    // after a script and on map entry the camera follows the leader again
    public static void resetWorld() {
        pendingMode = 1;
        pendingTarget = playerId;
    }

    public static void initLevel() {
        // One row of tips is chosen through GameUtil.random for the loading screen; without tips
        // this is null. System.gc then asks the VM to reclaim the previous level's objects.
        loadingTips = tips == null ? null : tips[GameUtil.random(tips.length)];
        System.gc();
    }

    // forget the running game (end of chapter)
    public static void clearState() {
        // Party, inventory, gold and flags stay; only the fade and shake speeds are zeroed, and
        // their other settings are left as they are.
        pendingCommand = null;
        extraData = new Hashtable();
        mapData = new byte[256];
        inputLocked = false;
        fadeSpeed = 0;
        shakeSpeed = 0;
    }

    // ---------------------------------------------------------------- saves and purchases

    public static void selectSave(SaveData slot) {
        // Files the loaded map's state into extraData before captureState, the same way releaseAll
        // does, but keeps the map loaded.
        if (stage != null) {
            extraData.put(new Integer(stage.mapId), stage.save());
        }
        slot.captureState();
    }

    public static SaveData[] readSaves() {
        // Two slots map to record ids 1 and 2. A missing, empty or unreadable record, where read
        // returns false, leaves its slot null; an exception leaves the slots not yet read null.
        SaveData[] slots = new SaveData[2];
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            for (int i = 0; i < slots.length && i < rs.getNumRecords(); i++) {
                byte[] data = rs.getRecord(i + 1);
                if (data != null && data.length > 0) {
                    SaveData slot = new SaveData();
                    if (slot.read(new DataInputStream(new ByteArrayInputStream(data)))) {
                        slots[i] = slot;
                    }
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slots;
    }

    public static void storeSaves(SaveData[] slots) {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            // Pads the store with empty records until it holds as many as there are slots, so
            // setRecord(i + 1) targets an existing record. A null slot keeps whatever record is
            // already stored.
            while (rs.getNumRecords() < slots.length) {
                rs.addRecord(null, 0, 0);
            }
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    byte[] data = slots[i].serialize();
                    rs.setRecord(i + 1, data, 0, data.length);
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasDoubleGold() {
        // Any multiplier of 2 or more counts.
        return goldMultiplier >= 2;
    }

    public static boolean hasDoubleExp() {
        return expMultiplier >= 2;
    }

    // the purchases hold for every save
    public static void persist() {
        try {
            // The same three bytes, in the order finishLoad reads them. The first save adds record
            // 1, and later saves overwrite it.
            byte[] data = { (byte) goldMultiplier, (byte) expMultiplier, (byte) (editorUnlocked ? 1 : 0) };
            RecordStore rs = RecordStore.openRecordStore("config", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- music

    public static void playMusic(int id, int loops) {
        // Asking again for the music that is already loaded only reapplies the switch; the loop
        // count is ignored and the file is not reloaded.
        if (id == playingMusic && player != null) {
            applyMusicToggle();
            return;
        }
        wantedMusic = id;
        if (player != null) {
            player.close();
            player = null;
            playingMusic = -1;
        }
        // With music off the request is kept in wantedMusic, while playingMusic stays -1 and no
        // player exists.
        if (!toggles[0]) {
            return;
        }
        try {
            // The id names the file: 3 loads /bgm3.mid as MIDI. Any failure closes the partly made
            // player and leaves no music, with playingMusic at -1.
            player = Manager.createPlayer(GameData.class.getResourceAsStream("/bgm" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
            playingMusic = id;
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
            player = null;
        }
    }

    // apply the music switch to the loaded music
    public static void applyMusicToggle() {
        // If music was off when playMusic ran, no player exists, so turning the switch on here
        // starts nothing until playMusic is called again.
        if (player == null) {
            return;
        }
        try {
            if (toggles[0]) {
                player.start();
            } else {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- drawing

    // cell i of text.png, cells charWidth wide
    public static void drawMark(Graphics g, byte i, int x, int y) {
        // Source x is i * charWidth over the full image height: i = 3 with charWidth 8 copies x
        // 24..31.
        g.drawRegion(textImage, i * charWidth, 0, charWidth, textImage.getHeight(), 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public static void drawIcon(Graphics g, byte i, int x, int y) {
        drawMark(g, i, x, y);
    }
}
