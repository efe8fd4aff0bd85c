/*
 * JUnit tests of the in-map menu and of the item, equipment, spell and skill rules behind it, run
 * on the Emu harness. Each test starts from newGame. It then either plays a key sequence through
 * play and checks the tops and texts snapshots together with GameData and hero state, or calls
 * GameData, Hero and Item methods directly. In the snapshots, index i holds what was shown before
 * key i, so tops[k] describes the state after the first k keys.
 */
package app.ui;

import static org.junit.Assert.*;


import org.junit.Test;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import item.ActionItem;
import item.Item;
import engine.util.GameUtil;
import main.Emu;

/** Issue 5: the in-map menu (left soft key) and its status, items, equipment and spell pages. */
public class MenuTest {
    /**
     * L and R are the soft key codes MainCanvas passes through unchanged. The others are the MIDP
     * codes of the digit keys 2, 8, 4, 6 and 5, onto which MainCanvas also maps the arrows and
     * select. R is the right soft key, not the right arrow.
     */
    static final int L = -6, R = -7, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, OK = 53;
    Hero lead, yue;
    Object[] tops;    // the top widget before each key
    String[] texts;   // the description of the shown list page before each key

    /** A new game on the first map, A-Yue in the party, both heroes hurt to 1 HP. */
    void newGame() {
        Emu.boot();
        GameData.resetGame();
        Emu.enter(new GameScreen());
        Emu.frames(1);
        GameData.pendingCommand = null; // the first map's greeting belongs to the script tests
        lead = GameData.heroes[0];
        // Hero id 1 is looked up and joined to the party, so the menus show two heroes.
        yue = GameData.findHero((short) 1);
        GameData.addHero(yue);
        lead.setStat((byte) 2, 1);
        yue.setStat((byte) 2, 1);
    }

    /** Runs the canvas as its loop does while a player presses keys, each once the top widget has settled. */
    void play(final int[] keys) {
        // There is one slot per key, filled by the player thread before each press; a texts slot
        // stays null when no list page is shown.
        tops = new Object[keys.length];
        texts = new String[keys.length];
        Thread player = new Thread() {
            public void run() {
                for (int i = 0; i < keys.length; i++) {
                    Emu.settle();
                    // The pauses give the canvas loop, which waits about 33 ms a frame, several
                    // frames to take each key and redraw before the next snapshot.
                    GameUtil.sleep(80);
                    tops[i] = BaseScreen.peekWidget();
                    if (tops[i] instanceof TabView && page((TabView) tops[i]) instanceof ListScreen)
                        texts[i] = ((ListScreen) page((TabView) tops[i])).getSelectedText();
                    Emu.press(keys[i]);
                    GameUtil.sleep(100);
                }
            }
        };
        Emu.runWith(player);
    }

    static Page page(TabView view) {
        // Reads the private pages array and the boxed current index, returning the page being
        // shown.
        return ((Page[]) Emu.field(view, "pages"))[((Integer) Emu.field(view, "current")).intValue()];
    }

    static Item def(int id) {
        return GameData.findItem(id);
    }

    @Test
    public void leftKeyOpensMainMenuWhoseStatusPagesCloseBackToIt() {
        newGame();
        play(new int[] { L, OK, RIGHT, R, R, L });
        // tops[1] is the menu opened by L, and tops[2] holds the status pages opened by OK, one
        // page per hero.
        assertTrue(tops[1] instanceof MainMenu);
        TabView view = (TabView) tops[2];
        Page[] pages = (Page[]) Emu.field(view, "pages");
        assertEquals("one status page per party hero", 2, pages.length);
        assertSame(lead, Emu.field(pages[0], "stats"));
        assertSame(yue, Emu.field(pages[1], "stats"));
        assertEquals(lead.getAttack(), ((Integer) Emu.field(pages[0], "attackStat")).intValue());
        assertSame("6 shows the next hero", pages[1], page((TabView) tops[3]));
        // tops[4] is after the first R and tops[5] after the second; the final L then reopens the
        // menu, which is still on top once play returns.
        assertSame("the right key closes the pages, the menu stays", tops[1], tops[4]);
        assertTrue("the menu slid out: the map takes the keys again", tops[5] instanceof GameMap);
        assertTrue(BaseScreen.peekWidget() instanceof MainMenu);
    }

    @Test
    public void itemPagesUseOnOneHeroOnThePartyAndDiscard() {
        newGame();
        int potions = GameData.countOf(def(1));
        play(new int[] { L, RIGHT, OK, RIGHT,
                OK, DOWN, OK, OK,             // 金创药 -> use -> 李逍遥
                DOWN, DOWN, OK, DOWN, OK,     // 百草丸 -> use on the party
                LEFT, DOWN, OK, DOWN, OK,     // all items: 回神丹 -> discard
                R, R });
        // texts[4] is read just before the fifth key, while the first item of the list is
        // selected.
        assertEquals(def(1).getDescription(), texts[4]);
        assertEquals(potions - 1, GameData.countOf(def(1)));
        assertEquals("100 HP, then 60 for everyone", 130, lead.getStat(2));
        // yue only got the party item: 1 + 60.
        assertEquals(61, yue.getStat(2));
        assertEquals(0, GameData.countOf(def(3)));
        assertEquals("the whole stack is dropped", 0, GameData.countOf(def(2)));
        // tops[18] is the item page still open before the first R.
        Item[] all = (Item[]) Emu.field(page((TabView) tops[18]), "items");
        for (int i = 0; i < all.length; i++) {
            assertTrue("worn pieces are not listed", all[i].id != 10 && all[i].id != 11 && all[i].id != 13);
        }
    }

    @Test
    public void equipmentPagesCompareEquipAndUnequip() {
        newGame();
        int atk = lead.getAttack(), def = lead.getDefense();
        play(new int[] { L, RIGHT, RIGHT, OK,
                DOWN, DOWN, DOWN, OK, OK, OK,   // hands -> equip -> 皮护腕
                DOWN, DOWN, DOWN, DOWN, OK, OK, OK, // talisman -> equip -> 八卦镜
                UP, UP, UP, UP, UP, UP, UP, OK, DOWN, OK, // weapon -> unequip
                R, R });
        // texts[9] compares the candidate with what is worn; the gain is wrapped in the green mark
        // '@1' and ended by '#', as drawText reads it.
        assertTrue(texts[9], texts[9].startsWith(GameData.strings[4] + " @1+2#"));
        assertEquals(14, lead.getEquipment(3).id);
        assertEquals(17, lead.getEquipment(7).id);
        assertNull(lead.getEquipment(0));
        assertEquals("+2 hands, -10 sword", atk + 2 - 10, lead.getAttack());
        assertEquals(def + 2, lead.getDefense());
        ActionItem[] moves = lead.getItems();
        assertEquals("the talisman grants its two moves", 2, moves.length);
        assertEquals(40, moves[0].id);
    }

    @Test
    public void spellPagesCastOnAHeroAndOnThePartyAndCheckMp() {
        newGame();
        int mp = lead.getStat(4);
        play(new int[] { L, LEFT, LEFT, OK,
                OK, OK, DOWN, OK,             // 回春术 -> use -> 林月如
                DOWN, DOWN, OK, OK, OK,       // 甘霖咒 -> use -> the whole party
                OK, OK, OK, OK,               // 甘霖咒 again: not enough MP
                R, R });
        // yue went from 1 HP through both heals, 1 + 120 + 80 = 201, while lead only got the party
        // heal, 1 + 80.
        assertEquals(1 + 120 + 80, yue.getStat(2));
        assertEquals(81, lead.getStat(2));
        assertEquals("8 + 15 paid", mp - 23, lead.getStat(4));
        // tops[15] is taken before the sixteenth key, after the third cast was tried: a message
        // menu shows instead of the target list.
        assertTrue(tops[15] instanceof Menu);
        assertEquals(GameData.strings[51], ((String[]) Emu.field(tops[15], "lines"))[0]);
    }

    @Test
    public void inventoryStacksCountsAndLeavesWornPieces() {
        newGame();
        int slot = GameData.findSlot(def(1), false);
        // A stackable item goes into the slot that already holds it, and the count stops at 255
        // however many are added.
        assertEquals("a stack grows in its slot, up to 255", slot, GameData.addItem(1, 300));
        assertEquals(255, GameData.getItemCount(slot));
        // Equipment is not stackable, so two of the same piece take two slots.
        int first = GameData.addItem(12, 1), second = GameData.addItem(12, 1);
        assertTrue("each piece of equipment takes its own slot", first != second);
        assertEquals(2, GameData.countOf(def(12)));
        GameData.removeItem(def(12), 1);
        assertEquals(1, GameData.countOf(def(12)));
        assertEquals("a freed slot is used again", first, GameData.addItem(12, 1));
        int spare = GameData.addItem(10, 1);
        // Asking for two swords removes only the unworn one; the worn sword stays and still
        // counts.
        GameData.removeItem(def(10), 2);
        assertNull("only the spare sword goes", GameData.getInventoryItem(spare));
        assertEquals(10, lead.getEquipment(0).id);
        assertEquals(1, GameData.countOf(def(10)));
        GameData.removeItem(def(1), 999);
        // Removing more than the stack holds empties the slot, so findSlot finds none.
        assertEquals(-1, GameData.findSlot(def(1), false));
    }

    @Test
    public void equipAndUnequipMoveStatsAffinitiesAndMoves() {
        newGame();
        int water = lead.getAffinity(4), maxHp = lead.getStat(3), def = lead.getDefense();
        int amulet = GameData.findSlot(def(16), false), talisman = GameData.findSlot(def(17), false);
        // Slot 0 takes weapons, so the amulet is refused and the starting sword stays.
        lead.equip(amulet, 0);
        assertEquals("a piece only fits its slot type", 10, lead.getEquipment(0).id);
        lead.equip(amulet, 5);
        assertEquals(water + 10, lead.getAffinity(4));
        assertTrue(GameData.isEquipped(amulet));
        lead.unequip(5);
        assertEquals(water, lead.getAffinity(4));
        lead.unequip(2);
        assertEquals("the cloth's +30 HP and +6 defense go", maxHp - 30, lead.getStat(3));
        assertEquals(def - 6, lead.getDefense());
        lead.equip(talisman, 7);
        assertEquals(41, lead.getItems()[1].id);
        lead.unequip(7);
        assertNull("unequipping takes the moves back", lead.getItems());
    }

    @Test
    public void skillsAreLearnedOnceTheCounterPassesTheirThreshold() {
        newGame();
        ActionItem[] skills = lead.getSkills();
        assertEquals("the start's 20 points pass 剑气斩's 10", 1, skills.length);
        assertEquals(60, skills[0].id);
        // The assertions expect getEncounters to return only the skills newly passed by the raised
        // counter, and null when there are none.
        ActionItem[] learned = lead.getEncounters(40);
        assertEquals(1, learned.length);
        assertEquals(61, learned[0].id);
        assertNull("nothing new below the next threshold", lead.getEncounters(0));
        assertEquals("another hero's skills are not learned", 2, lead.getSkills().length);
    }

    @Test
    public void aSpellPaysItsCostOnceAndPartyEffectsSkipTheDead() {
        newGame();
        int mp = lead.getStat(4), sp = lead.getStat(6);
        yue.setStat((byte) 2, 0);
        // Item 32 is a spell: apply takes its MP cost from lead once, then, with no target,
        // reaches every living party member and skips the dead yue.
        GameData.getItemDef(32).apply(lead, null, GameData.heroes);
        assertEquals("15 MP for the whole party, once", mp - 15, lead.getStat(4));
        assertEquals(81, lead.getStat(2));
        assertEquals("a dead hero is not healed", 0, yue.getStat(2));
        // Item 40 charges its cost to stat 6 through costs[1].
        GameData.getItemDef(40).apply(lead, yue, GameData.heroes);
        assertEquals(sp - 5, lead.getStat(6));
        // Item 4 is a plain Item, so apply charges nothing; because it may target the dead, it
        // reaches yue at 0 HP.
        def(4).apply(lead, null, new Hero[] { yue });
        assertEquals("还魂丹 may target the dead", 80, yue.getStat(2));
        assertEquals("items cost nothing", mp - 15, lead.getStat(4));
    }
}
