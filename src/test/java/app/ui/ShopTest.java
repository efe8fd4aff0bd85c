/*
 * Drives the merchant's shop and the map's purchase menu through the emulator, checking gold,
 * carried counts, worn state and the texts shown. Each test starts a fresh game with payment
 * answered as unpaid. Keys are pressed from a separate player thread while the canvas runs, and
 * each key waits for the top view to settle. play records the lines of every Menu it finds on top;
 * shop queues the merchant's command and wraps the test's keys in an opening wait, a confirm and a
 * closing back key. After each test the payment answer, multipliers and editor flag are reset and
 * persisted, so one test's purchases do not reach the next.
 */
package app.ui;

import static org.junit.Assert.*;


import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.billing.PaymentService;
import app.game.sprite.GameData;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import item.Item;
import engine.util.GameUtil;
import main.Command;
import main.Emu;

/** Issue 6: the merchant's shop (script op 40) and the purchase menu (right soft key on the map). */
public class ShopTest {
    /**
     * Key codes passed to Emu.press: DOWN, OK and RIGHT are the character codes of the digits 8, 5
     * and 6, and BACK is -7.
     */
    static final int DOWN = 56, OK = 53, RIGHT = 54, BACK = -7;

    @Before
    public void newGameOnMap() {
        // Answered before boot, so any row that asks for payment is refused unless a test switches
        // this to true.
        PaymentService.answerPaidForTest(false);
        Emu.boot();
        GameData.resetGame();
        Emu.enter(new GameScreen());
        // Key 0 presses nothing: it waits for the first Menu to appear, and the following OK
        // confirms that Menu before the test's own keys run.
        play(new int[] { 0, OK });
    }

    @After
    public void forgetPurchases() {
        PaymentService.answerPaidForTest(false);
        GameData.goldMultiplier = GameData.expMultiplier = 1;
        GameData.editorUnlocked = false;
        // Writing the reset values back matters because aPaidAnswerGrantsTheOfferAndItIsKept
        // stores its purchase, and finishLoad would otherwise read it back in a later test.
        GameData.persist();
    }

    /** The merchant's script (5 facing him): his speech, then the shop; returns the texts shown on top. */
    static String shop(int[] keys) {
        GameData.pendingCommand = GameData.findCommand(0, 7);
        // Three extra keys: a 0 to wait for the speech box, an OK to close it, and a BACK to leave
        // the shop; keys {DOWN, OK, OK, OK} become {0, OK, DOWN, OK, OK, OK, BACK}.
        int[] all = new int[keys.length + 3];
        all[1] = OK;
        System.arraycopy(keys, 0, all, 2, keys.length);
        all[all.length - 1] = BACK;
        return play(all);
    }

    /** Runs the canvas while a player presses the keys (0: wait for a box), each once the top view has settled. */
    static String play(final int[] keys) {
        final StringBuffer shown = new StringBuffer();
        Thread player = new Thread() {
            public void run() {
                for (int i = 0; i < keys.length; i++) {
                    Emu.settle();
                    // Only for key 0: polls every 20 ms, up to 500 times (about 10 s), until a
                    // Menu is on top.
                    for (int t = 0; keys[i] == 0 && t < 500 && !(BaseScreen.peekWidget() instanceof Menu); t++) {
                        GameUtil.sleep(20);
                    }
                    GameUtil.sleep(150);
                    // The text is captured before the key is pressed, so each entry shows the box
                    // the key answered.
                    shown.append(textOf(BaseScreen.peekWidget()));
                    if (keys[i] != 0) Emu.press(keys[i]);
                    GameUtil.sleep(100);
                }
            }
        };
        // The calling thread runs the canvas until the player thread has used every key; only then
        // is the collected text complete.
        Emu.runWith(player);
        return shown.toString();
    }

    static String textOf(Component c) {
        if (!(c instanceof Menu)) return "";
        // Reads the private lines field by reflection; a Menu with no lines still adds a lone "|".
        String[] lines = (String[]) Emu.field(c, "lines");
        // The leading "|" marks where each box starts, so a search for "|" plus a string requires
        // that string to open a box.
        StringBuffer s = new StringBuffer("|");
        for (int i = 0; lines != null && i < lines.length; i++) s.append(lines[i]);
        return s.toString();
    }

    /** row of the sell page (all carried slots in order) whose slot is worn or not */
    static int sellRow(boolean worn) {
        int[] slots = GameData.listItemIds((byte) 0, true);
        for (int i = 0; i < slots.length; i++) {
            // The first row whose worn state matches and whose price is above zero; the row index
            // equals the number of DOWN presses needed.
            if (GameData.isEquipped(slots[i]) == worn && GameData.getInventoryItem(slots[i]).price > 0) return i;
        }
        return -1;
    }

    /** to the sell page, down to row n, then the keys */
    static int[] sellPage(int n, int[] then) {
        // RIGHT switches to the sell tab, then n DOWN presses; for n = 2 and then = {OK, OK} the
        // result is {RIGHT, DOWN, DOWN, OK, OK}.
        int[] keys = new int[1 + n + then.length];
        keys[0] = RIGHT;
        for (int i = 1; i <= n; i++) keys[i] = DOWN;
        System.arraycopy(then, 0, keys, 1 + n, then.length);
        return keys;
    }

    @Test
    public void buyTakesThePriceAndAddsThePiece() {
        Item potion = GameData.findItem(1);
        int gold = GameData.gold, carried = GameData.countOf(potion);
        // DOWN leaves row 0, which thePaidRowIsRefused shows is refused while unpaid, then the OKs
        // choose and confirm the potion.
        String shown = shop(new int[] { DOWN, OK, OK, OK });
        assertTrue(shown, shown.indexOf("|" + GameData.strings[49]) >= 0);
        assertEquals(gold - potion.price, GameData.gold);
        assertEquals(carried + 1, GameData.countOf(potion));
    }

    @Test
    public void twoShopsInOneScriptEachListTheirOwnGoods() {
        byte[] script = { 4, 0, 0, 0, 2, 40, 0, 1, 0, 1, 40, 0, 1, 0, 2 }; // op 4: shop(1), shop(2)
        GameData.pendingCommand = Command.read(new DataInputStream(new ByteArrayInputStream(script)), null);
        final int[][] goods = new int[2][];
        Emu.runWith(new Thread() {
            public void run() {
                Object last = null, top;
                for (int i = 0; i < 2; i++) {
                    for (int t = 0; t < 250 && (!((top = BaseScreen.peekWidget()) instanceof TabView) || top == last); t++) {
                        GameUtil.sleep(20);
                    }
                    Emu.settle();
                    GameUtil.sleep(150);
                    if ((last = BaseScreen.peekWidget()) instanceof TabView) {
                        goods[i] = (int[]) Emu.field(MenuTest.page((TabView) last), "ids");
                    }
                    Emu.press(BACK);
                    GameUtil.sleep(100);
                }
            }
        });
        assertEquals(1, goods[0][0]);
        assertNotNull("the second shop opened", goods[1]);
        assertEquals(2, goods[1][0]);
    }

    @Test
    public void notEnoughSilverChangesNothing() {
        Item potion = GameData.findItem(1);
        // One short of the price, so the purchase is refused with strings[48], and neither the
        // gold nor the count may change.
        GameData.gold = potion.price - 1;
        int carried = GameData.countOf(potion);
        String shown = shop(new int[] { DOWN, OK, OK, OK });
        assertTrue(shown, shown.indexOf(GameData.strings[48]) >= 0);
        assertEquals(potion.price - 1, GameData.gold);
        assertEquals(carried, GameData.countOf(potion));
    }

    @Test
    public void sellTakesOnePieceAtHalfPrice() {
        int row = sellRow(false);
        Item piece = GameData.getInventoryItem(GameData.listItemIds((byte) 0, true)[row]);
        int gold = GameData.gold, carried = GameData.countOf(piece);
        shop(sellPage(row, new int[] { OK, OK }));
        // Integer division: a price of 15 would bring in 7.
        assertEquals(gold + piece.price / 2, GameData.gold);
        assertEquals(carried - 1, GameData.countOf(piece));
    }

    @Test
    public void aWornPieceCannotBeSold() {
        int row = sellRow(true);
        assertTrue("the sell page lists the worn piece", row >= 0);
        int slot = GameData.listItemIds((byte) 0, true)[row];
        Item piece = GameData.getInventoryItem(slot);
        int gold = GameData.gold;
        String shown = shop(sellPage(row, new int[] { OK, OK, OK }));
        assertTrue(shown, shown.indexOf(GameData.strings[47]) >= 0);
        assertEquals(gold, GameData.gold);
        // The same Item object must still be in the same slot and still worn, so the refusal left
        // the inventory untouched.
        assertSame(piece, GameData.getInventoryItem(slot));
        assertTrue(GameData.isEquipped(slot));
    }

    @Test
    public void thePaidRowIsRefused() {
        int gold = GameData.gold;
        String shown = shop(new int[] { OK, OK, OK });
        assertTrue(shown, shown.indexOf(GameData.strings[73]) >= 0);
        assertEquals(gold, GameData.gold);
    }

    @Test
    public void thePurchaseMenuIsRefused() {
        String refused = "多好的东西,不买真是可惜!";
        // The first BACK opens the purchase menu; each of four rows gets OK, OK, OK, with DOWN
        // moving between rows, and the last BACK closes the menu.
        String shown = play(new int[] { BACK, OK, OK, OK, DOWN, OK, OK, OK, DOWN, OK, OK, OK, DOWN, OK, OK, OK, BACK });
        // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every occurrence, including one at the end.
        assertEquals(shown, 4, shown.split(refused, -1).length - 1);
        assertFalse(GameData.hasDoubleGold() || GameData.hasDoubleExp() || GameData.editorUnlocked);
        assertTrue("closed", BaseScreen.peekWidget() == GameData.stage);
    }

    @Test
    public void aPaidAnswerGrantsTheOfferAndItIsKept() {
        PaymentService.answerPaidForTest(true);
        String shown = play(new int[] { BACK, DOWN, OK, OK, OK, BACK });
        assertTrue(shown, shown.indexOf("|" + GameData.strings[49]) >= 0);
        assertTrue(GameData.hasDoubleGold());
        // Clears the flag in memory only; finishLoad must then restore it from what the purchase
        // persisted.
        GameData.goldMultiplier = 1;
        GameData.finishLoad();
        assertTrue("read back from the record store", GameData.hasDoubleGold());
    }
}
