/*
 * Runs a turn-based battle between up to three enemies read from enemy data and five party slots:
 * three active heroes and two companion slots. Each onKey call advances one phase: in GAUGES every
 * living unit's gauge ticks and the first full one, party before enemies, takes a turn.
 * Menu-driven heroes go through COMMANDS and a BoardPanel target choice (TARGET), while the other
 * units act on their own. execute applies the action and spawns floating HP numbers, RESULT counts
 * down twenty calls, and checkOutcome then ends the battle or returns to GAUGES. The helper pages
 * read and write the pending choice through the static accessors.
 */
package app.screen;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.game.sprite.ImageSprite;
import app.game.sprite.Monster;
import app.game.sprite.PlayerCharacter;
import app.ui.Component;
import app.ui.Menu;
import app.ui.Page;
import app.ui.TabView;
import engine.render.GradientUtil;
import engine.util.GameUtil;
import item.ActionItem;
import item.Equipment;
import item.Item;
import main.Command;
import main.GameConfig;

// the battle screen: party (side 0) on the right, enemies (side 1) on the left, turns by gauge
public final class BattleScreen extends BaseScreen {
    // foot positions; a higher index is higher on the screen, so key 2 (nextTarget) moves up
    private static final int[][] PARTY_POSITIONS = { { 190, 205 }, { 214, 160 }, { 190, 115 }, { 140, 185 }, { 140, 135 } };
    /**
     * Unit index k from 5 to 7 uses entry k - 5.
     */
    private static final int[][] ENEMY_POSITIONS = { { 60, 205 }, { 36, 160 }, { 60, 115 } };
    /**
     * The gradient battlefield lies above this y and the three-hero status panel below it.
     */
    private static final int FIELD_HEIGHT = 234;

    // phases
    private static final byte GAUGES = 0, COMMANDS = 1, TARGET = 2, RESULT = 3, OVER = 4;

    /**
     * A slot stays null when its id is negative or missing from enemy data.
     */
    public Hero[] enemies = new Hero[3];
    /**
     * Slots 0..2 hold active heroes; slots 3 and 4 are filled only by a companion summon (action
     * 4).
     */
    private Hero[] party = new Hero[5];
    private short[] enemyIds;
    /**
     * The screen that was current at construction, where a victory returns.
     */
    private final BaseScreen back;
    /**
     * Whichever of these started the battle is finished or marked dead on victory.
     */
    private Command command = null;
    private Monster monster = null;

    private Image icon = null;
    private Hero caster = null;
    private Item selected = null;
    /**
     * Pending choice. action is -1 for none, 0 for an attack, 3 for an inventory item that is
     * consumed, 4 for a companion summon, and anything else applies selected. side 1 means enemies
     * and 0 the party; range 1 means one unit, named by target.
     */
    private byte action = -1;
    private byte side = 1;
    private byte range = 1;
    private int target = 0;
    private byte phase = GAUGES;
    /**
     * Calls left in the RESULT phase before the outcome check.
     */
    private int wait = 0;
    private TabView tabView = null;
    /**
     * Floating damage and heal numbers of the current RESULT phase.
     */
    private Vector numbers = new Vector();

    private BattleScreen(short[] ids) {
        super((byte) 4);
        enemyIds = ids;
        // The previous screen is captured here, so a battle must be created while that screen is
        // still current.
        back = GameConfig.screenManager.current;
    }

    // script op 31: the enemy ids are the command's three shorts
    public static BattleScreen create(Command cmd) {
        // A negative id leaves its enemy slot empty, so a battle with one foe passes -1 for the
        // others.
        BattleScreen m = new BattleScreen(new short[] { cmd.spriteId, cmd.duration, cmd.length });
        m.command = cmd;
        return m;
    }

    // a tier-2 monster or touch actor: the enemy ids are its three shorts
    public static BattleScreen create(Monster mon) {
        BattleScreen m = new BattleScreen(new short[] { mon.statHigh, mon.statMid, mon.statLow });
        m.monster = mon;
        return m;
    }

    /**
     * The enemy record's stream is closed once the base stats are read; then the sheet loads,
     * frame 0 is set and the gauge is reset. An id absent from enemy data gives null.
     */
    private static PlayerCharacter loadUnit(int id) {
        DataInputStream in = GameData.loadEnemy(id);
        if (in == null) {
            return null;
        }
        PlayerCharacter pc = new PlayerCharacter();
        pc.loadBase(in);
        GameUtil.close(in);
        pc.loadSheet();
        pc.setFrame(0, -1);
        pc.resetGauge();
        return pc;
    }

    /**
     * Runs before the fight: it loads the enemies, copies up to three active heroes with their
     * accessory effects, and gives every present unit a reset gauge plus a random head start.
     * Companion slots are still empty at this point.
     */
    public void update() {
        icon = makeCursor();
        for (int i = 0; i < 3; i++) {
            if (enemyIds[i] >= 0) {
                enemies[i] = loadUnit(enemyIds[i]);
            }
        }
        for (int i = 0; i < 3 && i < GameData.heroes.length; i++) {
            party[i] = GameData.heroes[i];
            party[i].applyAccessories();
        }
        for (int k = 0; k < 8; k++) {
            Hero u = unit(k);
            if (u != null) {
                u.resetGauge();
                u.addRandomGauge();
            }
        }
    }

    // a small arrow pointing left (BoardPanel mirrors it for the party side)
    private static Image makeCursor() {
        int w = 8, h = 11;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // An opaque yellow pixel is set where x >= |y - 5|: row 5 is full, row 0 covers
                // only x 5..7, so the tip sits at the left of the middle row.
                rgb[y * w + x] = x >= Math.abs(y - 5) ? 0xffffe040 : 0;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Unit index k: 0..4 are party slots and 5..7 enemy slots.
     */
    private Hero unit(int k) {
        return k < 5 ? party[k] : enemies[k - 5];
    }

    private int[] position(int k) {
        return k < 5 ? PARTY_POSITIONS[k] : ENEMY_POSITIONS[k - 5];
    }

    /**
     * Compares by reference, and gives -1 when u is not in team.
     */
    private static int indexOf(Hero[] team, Hero u) {
        for (int i = 0; i < team.length; i++) {
            if (team[i] == u) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Absent and dead units are skipped. During RESULT the caster steps 12 px toward the other
     * side. Every unit shows an HP bar, and only party units show a gauge bar. The panel below
     * gives the first three party slots 28 px rows with name, stat 2/stat 3, three bars and the
     * gauge.
     */
    public void paint(Graphics g) {
        GradientUtil.fillGradient(g, 0x30486a, 0x6a7a48, 0, 0, SCREEN_WIDTH, FIELD_HEIGHT);
        g.setColor(0x201810);
        g.fillRect(0, FIELD_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT - FIELD_HEIGHT);
        for (int k = 0; k < 8; k++) {
            Hero u = unit(k);
            if (u == null || u.isDead()) {
                continue;
            }
            int x = position(k)[0];
            int y = position(k)[1];
            if (phase == RESULT && u == caster) {
                x += k < 5 ? -12 : 12;
            }
            if (u instanceof PlayerCharacter) {
                u.draw(g, x, y);
            } else {
                u.draw(g, x, y, (short) 0);
            }
            drawBar(g, 30, x - 15, y + 3, u.getHpRatio(), GameData.barColor2);
            if (k < 5) {
                drawBar(g, 30, x - 15, y + 8, gauge(u), GameData.barColor1);
            }
        }
        for (int i = 0; i < 3; i++) {
            Hero h = party[i];
            if (h == null) {
                continue;
            }
            int y = FIELD_HEIGHT + 4 + i * 28;
            g.setColor(h == caster ? 0xffe040 : 0xffffff);
            g.drawString(h.name, 4, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(h.getStat(2) + "/" + h.getStat(3), 136, y, Graphics.TOP | Graphics.LEFT);
            drawBar(g, 60, 70, y + 2, h.getHpRatio(), GameData.barColor2);
            // Zero maxima are guarded: stat 4 = 30 of stat 5 = 120 draws 25 percent, and a stat 5
            // of 0 draws an empty bar.
            drawBar(g, 60, 70, y + 9, h.getStat(5) == 0 ? 0 : h.getStat(4) * 100 / h.getStat(5), GameData.barColor3);
            drawBar(g, 60, 70, y + 16, h.getStat(7) == 0 ? 0 : h.getStat(6) * 100 / h.getStat(7), GameData.barColor4);
            drawBar(g, 44, 192, y + 9, gauge(h), GameData.barColor1);
        }
        paintStack(g);
    }

    // the turn gauge in percent (getGaugePercent divides by 150 - speed)
    private static int gauge(Hero u) {
        // A speed of 150 or more draws a full bar without calling getGaugePercent, whose divisor
        // 150 - speed would be zero or negative.
        return u.getSpeed() >= 150 ? 100 : u.getGaugePercent();
    }

    // a bar w px wide and 4 px high, filled to percent (clamped to 0..100)
    public static void drawBar(Graphics g, int w, int x, int y, int percent, int color) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        g.setColor(0);
        g.fillRect(x, y, w, 4);
        g.setColor(color);
        // Fill width: 60 px at 25 percent is 15 px.
        g.fillRect(x, y, w * percent / 100, 4);
    }

    public void onKey(int key, int held) {
        // A pushed widget such as BoardPanel or a message takes the key, and the battle waits
        // until it is gone.
        BaseScreen.updateStack();
        if (!BaseScreen.isStackEmpty()) {
            BaseScreen.peekWidget().onKey(key, held);
            return;
        }
        switch (phase) {
            // openCommands runs its menus modally inside this call.
            case COMMANDS:
                openCommands();
                return;
            case RESULT:
                for (int i = 0; i < numbers.size(); i++) {
                    ((ImageSprite) numbers.elementAt(i)).posY--;
                }
                // Numbers rise 1 px per call for 20 calls, then they are removed and the outcome
                // is checked.
                if (--wait > 0) {
                    return;
                }
                for (int i = 0; i < numbers.size(); i++) {
                    removeChildWidget((ImageSprite) numbers.elementAt(i));
                }
                numbers.removeAllElements();
                caster = null;
                checkOutcome();
                return;
            case GAUGES:
                Hero next = null;
                // Only one turn starts per call; later units that are also full wait for a
                // following call.
                for (int k = 0; k < 8; k++) {
                    Hero u = unit(k);
                    if (u != null && !u.isDead()) {
                        u.tickGauge();
                        if (next == null && u.isGaugeFull()) {
                            next = u;
                        }
                    }
                }
                if (next != null) {
                    startTurn(next);
                }
                return;
        }
    }

    private void startTurn(Hero u) {
        caster = u;
        selected = null;
        // A stunned unit loses its turn, but endTurn still resets its gauge and counts its status
        // down.
        if (u.isStunned()) {
            endTurn();
            caster = null;
            return;
        }
        boolean foe = indexOf(enemies, u) >= 0;
        // Only party heroes that are not PlayerCharacters and not confused get the menu;
        // companions and summoned units act on their own.
        if (!foe && !(u instanceof PlayerCharacter) && !u.isConfused()) {
            u.fleeing = false;
            phase = COMMANDS;
            return;
        }
        // enemies, companions and confused heroes attack on their own
        Hero[] own = foe ? enemies : party;
        // A confused unit chooses from its own side; otherwise enemies choose from the party and
        // party units from the enemies. With no choice the turn passes.
        Hero t = u.pickAlly(u.isConfused() ? own : foe ? party : enemies);
        if (t == null) {
            endTurn();
            caster = null;
            return;
        }
        // Automatic turns are always a plain attack on one unit.
        action = 0;
        range = 1;
        side = (byte) (indexOf(enemies, t) >= 0 ? 1 : 0);
        target = indexOf(side == 1 ? enemies : party, t);
        execute();
    }

    // the hero's commands, then its page; a chosen action goes to the target board
    private void openCommands() {
        Hero h = caster;
        // Menu codes: 0 attack (text 4), 1 cards (text 9), 2 skills, 5 the hero's items (text 25),
        // and 3 (text 8), which opens the inventory tabs. A sealed hero sees only the first and
        // last entries.
        int[] codes = new int[5];
        String[] labels = new String[5];
        int n = 0;
        codes[n] = 0;
        labels[n++] = GameData.getText(4);
        if (!h.isSealed()) {
            if (h.getCards() != null) {
                codes[n] = 1;
                labels[n++] = GameData.getText(9);
            }
            if (h.getSkills() != null) {
                codes[n] = 2;
                labels[n++] = "技能";
            }
            if (h.getItems() != null) {
                codes[n] = 5;
                labels[n++] = GameData.getText(25);
            }
        }
        codes[n] = 3;
        labels[n++] = GameData.getText(8);
        String[] shown = new String[n];
        System.arraycopy(labels, 0, shown, 0, n);
        Menu menu = Menu.create(shown, (byte) 0, (byte) 4, false);
        menu.runLoop();
        int c = codes[menu.getSelectedIndex()];
        // The pages set action, side, range, target and selected through the static accessors.
        // Closing them without a choice leaves action at -1, and since phase stays COMMANDS the
        // menu opens again on the next call.
        action = -1;
        selected = null;
        if (c == 0) {
            action = 0;
            side = 1;
            range = 1;
            initTarget(this);
        } else {
            Image[] tabs = { GameData.icons[h.id] };
            Page[] pages;
            if (c == 1) {
                pages = new Page[] { new ConfirmAction(this, h) };
            } else if (c == 2) {
                pages = new Page[] { new ItemSelectMenu(this, h) };
            } else if (c == 5) {
                pages = new Page[] { new ItemBrowseMenu(this, h) };
            } else {
                // item page 1: usable items, page 6: companions (type 16)
                tabs = new Image[] { GameData.itemImages[1], GameData.itemImages[6] };
                pages = new Page[] { new TurnTask(this, (byte) 1), new TurnTask(this, (byte) 6) };
            }
            tabView = new TabView(tabs, pages, SCREEN_WIDTH, 200);
            tabView.runLoop();
            tabView = null;
        }
        // A single-target action with no valid target also goes back to the menu.
        if (action == -1 || range == 1 && target < 0) {
            return;
        }
        // A summon skips targeting because setCompanionSlot already chose the party slot.
        if (action == 4) {
            execute();
            return;
        }
        // BoardPanel confirms through onWidgetAdded, which calls execute, and goes back through
        // onWidgetUpdated.
        BoardPanel board = new BoardPanel(this);
        board.setListener(this);
        BaseScreen.pushWidget(board);
        phase = TARGET;
    }

    // BoardPanel: target confirmed
    public void onWidgetAdded(Component c) {
        BaseScreen.removeWidget(c);
        execute();
    }

    // BoardPanel: back to the commands
    public void onWidgetUpdated(Component c) {
        BaseScreen.removeWidget(c);
        phase = COMMANDS;
    }

    public void onWidgetRemoved(Component c) {
        BaseScreen.removeWidget(c);
    }

    private void execute() {
        Hero[] team = side == 1 ? enemies : party;
        // Only with range 1 is there a single target; other ranges pass null and leave the whole
        // team to the item's apply.
        Hero t = range == 1 ? team[target] : null;
        // Stat 2 of all eight slots is recorded before the action, and each slot that changed
        // afterwards gets a number showing the difference.
        int[] before = new int[8];
        for (int k = 0; k < 8; k++) {
            before[k] = unit(k) == null ? 0 : unit(k).getStat(2);
        }
        switch (action) {
            case 0:
                // The flag passed to estimateDamage is set when GameUtil.random(16) returns 0. A
                // PlayerCharacter caster's damage goes through Hero.computeDamage with its boost
                // element; any other caster subtracts the estimate directly.
                int dmg = caster.estimateDamage(t, GameUtil.random(16) == 0);
                t.addStat((byte) 2, caster instanceof PlayerCharacter ? Hero.computeDamage(caster.boostElement, dmg, t) : -dmg);
                break;
            case 4:
                Equipment eq = (Equipment) selected;
                // The summon costs stat 6 by the companion's requiredLevel, and the companion is
                // loaded from enemy data under firstItem.
                caster.addStat((byte) 6, -eq.requiredLevel);
                PlayerCharacter pc = loadUnit(eq.firstItem);
                if (pc != null) {
                    if (party[target] instanceof PlayerCharacter) {
                        ((PlayerCharacter) party[target]).releaseResources();
                    }
                    party[target] = pc;
                    // Resetting the snapshot keeps the new companion's arrival from showing as an
                    // HP change.
                    before[target] = pc.getStat(2);
                }
                break;
            case 3:
                // The used item leaves the inventory before its effect is applied.
                GameData.removeItem(selected, 1);
                selected.apply(caster, t, team);
                break;
            default:
                selected.apply(caster, t, team);
                break;
        }
        for (int k = 0; k < 8; k++) {
            Hero u = unit(k);
            if (u == null || u.getStat(2) == before[k]) {
                continue;
            }
            int delta = u.getStat(2) - before[k];
            // Each number appears 8 px left of the unit's foot and 12 px above its hitHeight, red
            // for a loss and green for a gain.
            ImageSprite s = ImageSprite.createRotated(delta, position(k)[0] - 8, position(k)[1] - u.hitHeight - 12,
                    delta < 0 ? GameData.numRedImage : GameData.numGreenImage);
            addChildWidget(s);
            s.visible = true;
            numbers.addElement(s);
        }
        endTurn();
        wait = 20;
        phase = RESULT;
    }

    // the actor's gauge restarts; buffs (bonusRates = turns left) and status run down
    private void endTurn() {
        Hero u = caster;
        u.resetGauge();
        // A buff with turns left counts down, and reaching 0 clears it: a count of 1 ends after
        // this turn. Entries already at 0 are not touched.
        for (int i = 0; i < u.bonuses.length; i++) {
            if (u.bonusRates[i] > 0 && --u.bonusRates[i] == 0) {
                u.clearBonus(i);
            }
        }
        // getUserData counts the turns spent under any status; on the third such turn every status
        // and the counter are cleared.
        if (u.getStatusFlags() != 0) {
            u.setUserData(u.getUserData() + 1);
            if (u.getUserData() >= 3) {
                u.setStatusFlags((short) 0);
                u.setUserData(0);
            }
        }
    }

    private static boolean allDead(Hero[] team) {
        // Only slots 0..2 are checked, so companions in slots 3 and 4 do not keep the party in the
        // fight; empty slots count as dead.
        for (int i = 0; i < 3; i++) {
            if (team[i] != null && !team[i].isDead()) {
                return false;
            }
        }
        return true;
    }

    private void checkOutcome() {
        // Enemies are checked first, so if both sides fall together it counts as a victory.
        if (allDead(enemies)) {
            victory();
        } else if (allDead(party)) {
            say("战斗失败");
            leave(new TitleScreen());
        } else {
            phase = GAUGES;
        }
    }

    private static void say(String text) {
        // Blocks while a message shows for 2000 ms.
        Menu.showMessage(text, 2000L).runLoop();
    }

    private void victory() {
        // Every loaded enemy counts, and all of them are dead by now. Two enemies worth 40 and 25
        // exp with expMultiplier 2 give 130 exp to each living hero in slots 0..2; silver is
        // scaled by goldMultiplier the same way.
        int exp = 0;
        int silver = 0;
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null) {
                exp += enemies[i].getStat(1);
                silver += ((PlayerCharacter) enemies[i]).gold;
            }
        }
        exp *= GameData.expMultiplier;
        silver *= GameData.goldMultiplier;
        GameData.gold += silver;
        say("战斗胜利 " + GameData.getText(31) + "经验" + exp + " " + GameData.getText(32) + silver);
        for (int i = 0; i < 3; i++) {
            Hero h = party[i];
            if (h != null && !h.isDead()) {
                int level = h.getStat(0);
                h.addStat((byte) 1, exp);
                h.notifyAccessories(exp);
                // A level-up message appears when stat 0 is higher after the exp was added.
                if (h.getStat(0) > level) {
                    say(h.name + "升到" + h.getStat(0) + "级");
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null) {
                PlayerCharacter pc = (PlayerCharacter) enemies[i];
                // Each enemy drops at most one item from its bag, which moves into the inventory.
                ActionItem drop = pc.pickBagItem();
                if (drop != null) {
                    GameData.addItem(drop, 1);
                    pc.removeItem(drop, 1);
                    say(GameData.getText(31) + drop.name + 1 + GameData.getText(40));
                }
            }
        }
        if (command != null) {
            command.finish();
        }
        if (monster != null) {
            monster.dead = true;
            monster.visible = false;
        }
        leave(back);
    }

    private void leave(BaseScreen next) {
        // Buffs, statuses and fleeing are cleared on every unit, so the heroes leave the battle
        // clean.
        for (int k = 0; k < 8; k++) {
            Hero u = unit(k);
            if (u != null) {
                u.resetBonuses();
                u.setStatusFlags((short) 0);
                u.fleeing = false;
            }
            if (u instanceof PlayerCharacter) { // enemies and summoned companions
                ((PlayerCharacter) u).releaseResources();
            }
        }
        // OVER is not handled in onKey, so later calls do nothing while the screen changes.
        phase = OVER;
        changeScreen(next);
    }

    // accessors for BoardPanel, TurnTask, ConfirmAction, ItemBrowseMenu and ItemSelectMenu
    public static byte getTargetSide(BattleScreen m) {
        return m.side;
    }

    public static void setTargetSide(BattleScreen m, byte s) {
        m.side = s;
    }

    public static int getSelectedIndex(BattleScreen m) {
        return m.target;
    }

    public static void setTargetIndex(BattleScreen m, int i) {
        m.target = i;
    }

    public static byte getTargetRange(BattleScreen m) {
        return m.range;
    }

    public static void setTargetRange(BattleScreen m, byte r) {
        m.range = r;
    }

    public static byte getAction(BattleScreen m) {
        return m.action;
    }

    public static void setAction(BattleScreen m, byte a) {
        m.action = a;
    }

    public static void cancel(BattleScreen m) {
        m.action = -1;
    }

    // the first valid unit: the caster itself on the party side, the first enemy on the other
    public static void initTarget(BattleScreen m) {
        Hero[] team = m.side == 1 ? m.enemies : m.party;
        // find starts one past from. On the party side it begins at the caster itself, and on the
        // enemy side at slot 0. Dead units are allowed only when the selected item can target
        // them.
        int from = m.side == 1 ? -1 : indexOf(m.party, m.caster) - 1;
        m.target = nextTarget(m, from, team, m.selected != null && m.selected.canTargetDead());
    }

    // the next / previous unit of team that is there and alive (or dead too when dead is set), -1 if none
    public static int nextTarget(BattleScreen m, int from, Hero[] team, boolean dead) {
        return find(from, team, dead, 1);
    }

    public static int prevTarget(BattleScreen m, int from, Hero[] team, boolean dead) {
        return find(from, team, dead, -1);
    }

    private static int find(int from, Hero[] team, boolean dead, int step) {
        int n = team.length;
        for (int k = 1; k <= n; k++) {
            // Each index is visited once, wrapping around, with from itself last; the double
            // modulo keeps negative values in range. With n = 3 and step -1 from 0, the order is
            // 2, 1, 0.
            int i = ((from + k * step) % n + n) % n;
            if (team[i] != null && (dead || !team[i].isDead())) {
                return i;
            }
        }
        return -1;
    }

    public static Hero[] getParty(BattleScreen m) {
        // Returns the live array, so changes made by the pages act on the battle directly.
        return m.party;
    }

    public static Hero getCaster(BattleScreen m) {
        return m.caster;
    }

    public static void setSelected(BattleScreen m, Item i) {
        m.selected = i;
    }

    public static Item getSelected(BattleScreen m) {
        return m.selected;
    }

    // a companion (type-16 item) goes to party slot 3 or 4, the choice of the menu
    public static void setCompanionSlot(BattleScreen m, Menu menu) {
        m.action = 4;
        m.side = 0;
        m.range = 1;
        // Menu index 0 means slot 3 and index 1 slot 4. Dismissing the tab view lets openCommands
        // continue with action 4.
        m.target = 3 + menu.getSelectedIndex();
        m.tabView.dismiss();
    }

    public static Image getCursor(BattleScreen m) {
        return m.icon;
    }

    public static int[][] getPartyPositions() {
        return PARTY_POSITIONS;
    }

    public static int[][] getEnemyPositions() {
        return ENEMY_POSITIONS;
    }
}
