/*
 * Plays battles through the emulator. newGame boots, starts from the title, lets the opening
 * script run out, and places the leader on a chosen tile. play runs frames on the test thread
 * while a player thread presses one key group for each new widget on top. A probe called before
 * each press can snapshot or weaken the battle. play stops once a battle has been entered and left
 * and no command is pending. The remaining tests call BattleScreen and Hero helpers directly to
 * check turn order, targeting, the level cap and damage ranges.
 */
package main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.game.sprite.Monster;
import app.game.sprite.PlayerCharacter;
import app.screen.BaseScreen;
import app.screen.BattleScreen;
import app.screen.TitleScreen;
import app.screen.MapScreen;
import app.ui.GameMap;
import app.ui.TabView;
import engine.util.GameUtil;

/** Issue 8: the battle (app.screen.BattleScreen), played with keys from a new game on the shipped first map. */
public class BattleTest {
    /**
     * Character codes of the digits 2, 5, 6 and 8, plus BACK as -7.
     */
    private static final int K2 = 50, K5 = 53, K6 = 54, K8 = 56, BACK = -7;

    private static Hero leader() {
        return GameData.heroes[0];
    }

    private static void newGame(int tx, int ty, int dir) {
        Emu.boot();
        Emu.press(K5);
        for (int i = 0; i < 100 && !(Emu.canvas().current instanceof MapScreen); i++) Emu.frames(1);
        // No groups and no battle expected: 5 is pressed on every box until the opening script
        // ends.
        play(new int[0][], null, false);
        // Tiles are 16 pixels, so a shift by 4 turns tile 5 into pixel 80.
        leader().posX = tx << 4;
        leader().posY = ty << 4;
        leader().setSpeed((byte) dir);
    }

    private static BattleScreen battle() {
        return (BattleScreen) Emu.canvas().current;
    }

    /** A player: presses one key group per new widget on top (menu, page, target board), then 5 on every
     * further one; at each widget probe.run() sees it first. Frames run until a battle was fought and the map's
     * script has ended (or, with battle false, until the script has ended). */
    private static void play(final int[][] groups, final Runnable probe, boolean battle) {
        // A one-element array so the anonymous thread can see the flag that the frame loop sets
        // when it finishes.
        final boolean[] stop = { false };
        Thread t = new Thread() {
            public void run() {
                Object last = null;
                for (int used = 0; !stop[0]; GameUtil.sleep(5)) {
                    Object top = BaseScreen.peekWidget();
                    // Reacts once per new widget and ignores the map itself, so a widget that
                    // stays on top is never pressed twice.
                    if (top != null && top != last && top != GameData.stage) {
                        last = top;
                        // A TabView gets 400 ms to finish sliding in, and other widgets get 60 ms.
                        GameUtil.sleep(top instanceof TabView ? 400 : 60);
                        if (probe != null) probe.run();
                        Emu.press(used < groups.length ? groups[used++] : new int[] { K5 });
                    }
                }
            }
        };
        t.start();
        // With battle false the loop ends as soon as no command is pending; otherwise a
        // BattleScreen must first appear and then be left. The loop is capped at 20000 frames.
        boolean seen = !battle;
        for (int i = 0; i < 20000 && !(seen && !(Emu.canvas().current instanceof BattleScreen)
                && GameData.pendingCommand == null); i++) {
            Emu.frames(1);
            seen |= Emu.canvas().current instanceof BattleScreen;
            if (!seen) GameUtil.sleep(5);
        }
        stop[0] = true;
    }

    /** The enemies fall at the next blow. */
    private static void weaken(BattleScreen m) {
        // Stat 2 drops to 1 on each living enemy in the three enemy slots, which is how this test
        // makes the next blow fatal.
        for (int i = 0; i < 3; i++) if (m.enemies[i] != null && !m.enemies[i].isDead()) m.enemies[i].setStat((byte) 2, 1);
    }

    @Test
    public void monsterReachingPartyOrTouchedStartsBattleAndStaysBeaten() {
        newGame(5, 17, 3);
        final Monster mon = GameData.stage.findMonster(9);
        final BattleScreen[] seen = new BattleScreen[1];
        Runnable probe = new Runnable() {
            public void run() {
                seen[0] = battle();
                weaken(seen[0]);
            }
        };
        // the monster, set back at its home (5, 16) beside the party, starts its next wander (Monster.updateAi)
        ((Vector) Emu.field(mon, "pendingTasks")).removeAllElements();
        mon.posX = 5 << 4;
        mon.posY = 16 << 4;
        play(new int[0][], probe, true);
        BattleScreen m = seen[0];
        assertSame(leader(), BattleScreen.getParty(m)[0]);
        assertEquals("火狐", m.enemies[0].name);
        assertEquals("fire", 8, m.enemies[0].boostElement);
        assertEquals("山鼠精", m.enemies[1].name);
        assertNull(m.enemies[2]);
        // A beaten monster is marked dead and hidden, and it must not return to the map.
        assertTrue(mon.dead);
        assertFalse(mon.visible);
        assertTrue(Emu.canvas().current instanceof MapScreen);
        assertSame(GameData.stage, BaseScreen.peekWidget());
        assertEquals(5, leader().getTileX());
        assertEquals(17, leader().getTileY());
        // the leader steps next to a still monster (Hero.handleKey)
        newGame(5, 19, 3);
        GameMap map = GameData.stage;
        map.findMonster(9).aiEnabled = false;
        map.findMonster(9).posY = 16 << 4;
        Emu.hold(K2);
        play(new int[0][], probe, true);
        Emu.release(K2);
        assertNotSame(m, seen[0]);
        assertTrue(map.findMonster(9).dead);
        assertSame(map, GameData.stage);
        assertEquals("stopped by the monster", 17, leader().getTileY());
    }

    @Test
    public void heroCommandsSpellSkillTalismanItemCompanionAndBoard() {
        newGame(10, 4, 3);
        Hero h = leader();
        // Item 17 is worn and stat 4 is set to 3, which is too little for the fireball the keys
        // try first.
        h.equip(GameData.findSlot(GameData.findItem(17), false), 7);
        h.setStat((byte) 4, 3);
        final Vector snaps = new Vector();
        Runnable probe = new Runnable() {
            public void run() {
                if (!(Emu.canvas().current instanceof BattleScreen)) return;
                BattleScreen m = battle();
                Hero h = leader();
                Hero c = BattleScreen.getParty(m)[3];
                // Each snapshot holds enemy 0's stat 2, enemy 1's stat 2, the leader's stats 4 and
                // 6, the count of item 1, and stat 3 of the companion in party slot 3.
                snaps.addElement(new int[] { m.enemies[0].getStat(2), m.enemies[1].getStat(2), h.getStat(4),
                        h.getStat(6), GameData.countOf(GameData.findItem(1)), c == null ? 0 : c.getStat(3) });
                // The 19th widget weakens the enemies, so the final skill ends the battle.
                if (snaps.size() == 19) weaken(m);
            }
        };
        int[] items = { K8, K8, K8, K8, K5 }, talisman = { K8, K8, K8, K5 };
        Emu.press(K5);
        play(new int[][] { { K5 }, // the bandit speaks
                { K8, K5 }, { K8, K5 }, { K5 }, { BACK }, // fireball with 3 MP: text 51, back to the commands
                talisman, { K5 }, { K8, BACK }, // talisman move, enemy 1 aimed, back to the commands
                talisman, { K5 }, { K5 }, // talisman move on enemy 0
                items, { K5 }, { K5 }, // wound salve on the leader
                items, { K6, K5 }, { K5 }, { 48 }, // companion tab, the white fox into slot 3
                { K8, K8, K5 }, { K5 }, { K5 } }, probe, true); // skill
        // Snapshot indexes follow the order of widgets shown. The leader's stat 6 goes from 20 to
        // 15 after the talisman move, to 5 after the companion, and to 3 after the skill.
        int[] s = (int[]) snaps.elementAt(4);
        assertArrayEquals("no MP spent, nothing hit", new int[] { 220, 60, 3, 20, 5, 0 }, s);
        s = (int[]) snaps.elementAt(7);
        assertEquals("back from the board: nothing hit", 220, s[0]);
        assertEquals(60, s[1]);
        s = (int[]) snaps.elementAt(10);
        assertTrue(s[0] < 220);
        assertEquals("talisman move: SP 5", 15, s[3]);
        assertEquals("salve used", 4, ((int[]) snaps.elementAt(13))[4]);
        s = (int[]) snaps.elementAt(17);
        assertEquals("companion: SP 10", 5, s[3]);
        assertEquals("白狐 in slot 3", 150, s[5]);
        assertEquals("skill: SP 2", 3, ((int[]) snaps.elementAt(20))[3]);
        assertTrue(GameData.isFlagSet((short) 5, (short) 1));
    }

    @Test
    public void victoryGivesExpLevelSkillSilverDropsAndScriptGoesOn() {
        newGame(10, 4, 3);
        Hero h = leader();
        GameMap map = GameData.stage;
        h.setStat((byte) 8, 500);
        h.addStat((byte) 1, 105); // level 2, 30 exp
        assertEquals(2, h.getStat(0));
        // Doubled here and restored in finally, so a failing assertion cannot leave the
        // multipliers at 2 for other tests.
        GameData.expMultiplier = 2;
        GameData.goldMultiplier = 2;
        try {
            Emu.press(K5);
            play(new int[0][], null, true);
        } finally {
            GameData.expMultiplier = 1;
            GameData.goldMultiplier = 1;
        }
        // 山贼头目 60 + 山鼠精 12 exp, x2: 30 + 144 > 168 to level 3, 6 left; silver (80 + 10) x 2
        assertEquals(3, h.getStat(0));
        assertEquals(6, h.getStat(1));
        assertEquals("横扫千军 learned at level 3", 61, h.getSkills()[h.getSkills().length - 1].id);
        assertEquals(680, GameData.gold);
        assertEquals("one drop each", 2, GameData.countOf(GameData.findItem(50)));
        assertSame(map, GameData.stage);
        assertSame(map, BaseScreen.peekWidget());
        assertEquals(4, h.getTileY());
        assertTrue("op 31 finished, the script went on", GameData.isFlagSet((short) 5, (short) 1));
        assertFalse(map.findMonster(8).visible);
    }

    @Test
    public void levelStopsAtThirtyAndAHeroLoadedAtItsBaseLevelLives() throws IOException {
        Emu.boot();
        GameData.resetGame();
        Hero h = leader();
        h.setStat((byte) 0, 29);
        int maxHp = h.getStat(3);
        // The level stops at 30 from 29, and maximum HP rises by only one level's growth of 98.
        h.addStat((byte) 1, 1000000);
        assertEquals(30, h.getStat(0));
        assertEquals("one level's growth only", maxHp + 98, h.getStat(3));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes a hero record in the order loadBase reads it, with a start level equal to the
        // base level; the loaded hero's stat 2 must come out above zero.
        out.writeShort(0);
        out.writeUTF("李逍遥");
        out.writeUTF("剑客");
        out.writeUTF("r0");
        out.writeBoolean(true);
        out.writeShort(1); // start level = base level
        out.writeByte(1);
        out.writeByte(10);
        Hero fresh = new Hero();
        fresh.loadBase(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(fresh.getStat(2) > 0);
    }

    @Test
    public void turnOrderStunnedConfusedAndDefeat() {
        newGame(5, 17, 3);
        GameData.addHero(GameData.findHero((short) 1));
        Hero a = GameData.heroes[0], b = GameData.heroes[1];
        Monster mon = GameData.stage.findMonster(9);
        mon.aiEnabled = false;
        // Starts the battle directly against the monster, whose AI is off, without walking into
        // it.
        Emu.canvas().current.changeScreen(BattleScreen.create(mon));
        Emu.frames(1);
        BattleScreen m = battle();
        Hero[] all = { a, b, m.enemies[0], m.enemies[1] };
        for (int i = 0; i < 4; i++) all[i].resetGauge(); // gauges start at speed: b 27, a 24, fox 12, rat 8
        // Per the assertions, flag 4 keeps a from acting and flag 16 makes b strike its own side.
        a.setStatusFlags((short) 4);
        b.setStatusFlags((short) 16);

        Vector casters = new Vector();
        // Records each caster once, in the order they first act. When b acts, a must already be
        // hurt, and both heroes then drop to 1 HP so the enemies can win and the game returns to
        // the title.
        for (int i = 0; i < 3000 && Emu.canvas().current == m; i++) {
            Emu.frames(1);
            Hero c = BattleScreen.getCaster(m);
            if (c != null && !casters.contains(c)) {
                casters.addElement(c);
                if (c == b) {
                    assertTrue("confused b hit its own side", a.getStat(2) < a.getStat(3));
                    a.setStat((byte) 2, 1);
                    b.setStat((byte) 2, 1);
                }
            }
        }
        assertSame(b, casters.elementAt(0));
        assertSame("the faster enemy next", m.enemies[0], casters.elementAt(1));
        assertFalse("stunned a never acted", casters.contains(a));
        assertEquals(80, m.enemies[0].getStat(2));
        assertEquals(60, m.enemies[1].getStat(2));
        assertTrue("defeat: title", Emu.canvas().current instanceof TitleScreen);
    }

    @Test
    public void targetsSkipDeadAndEmptyUnits() {
        Emu.boot();
        // A new Hero with no stats set is treated as dead, and null entries are empty slots.
        BattleScreen m = BattleScreen.create(new Monster());
        Hero dead = new Hero(), alive = new Hero();
        alive.setStat((byte) 3, 10);
        alive.setStat((byte) 2, 10);
        Hero[] team = { dead, null, alive, null, null };
        // From slot 0 the search skips the dead hero and the empty slot; from slot 2 it wraps back
        // to slot 2, the only one alive.
        assertEquals(2, BattleScreen.nextTarget(m, 0, team, false));
        assertEquals("wraps", 2, BattleScreen.nextTarget(m, 2, team, false));
        assertEquals(2, BattleScreen.prevTarget(m, 0, team, false));
        // With dead allowed, the dead hero at slot 0 is reached after wrapping from 2.
        assertEquals("dead allowed", 0, BattleScreen.nextTarget(m, 2, team, true));
        team[2] = null;
        // With no living hero left, both searches give -1.
        assertEquals(-1, BattleScreen.prevTarget(m, 0, team, false));
    }

    @Test
    public void damageFollowsWeaponAndElements() {
        Emu.boot();
        GameData.resetGame();
        Hero h = GameData.findHero((short) 0); // attack 8 + bronze sword 10 (metal, power 10)
        PlayerCharacter tree = new PlayerCharacter(), rat = new PlayerCharacter();
        tree.loadBase(GameData.loadEnemy(1)); // wood, defence 6
        rat.loadBase(GameData.loadEnemy(0)); // no element, defence 4
        for (int i = 0; i < 50; i++) {
            int d = h.estimateDamage(rat, false); // 18 - 4 + 10 +-10 %
            assertTrue(d >= 20 && d <= 28);
            d = h.estimateDamage(tree, false); // metal overcomes wood: 18 - 6 + 15
            assertTrue(d >= 22 && d <= 31);
        }
        Hero earth = new Hero();
        earth.setAffinity((byte) 16, 50);
        for (int i = 0; i < 50; i++) {
            // computeDamage returns a negative value for damage and a positive one for healing:
            // wood against earth gives about -60 from power 40, and fire on earth heals about 30
            // from power 60.
            assertTrue("wood overcomes earth", Math.abs(Hero.computeDamage(2, 40, earth) + 60) <= 6);
            assertTrue("fire feeds earth: heals", Math.abs(Hero.computeDamage(8, 60, earth) - 30) <= 3);
            assertTrue(Math.abs(Hero.computeDamage(8, 60, rat) + 60) <= 6);
        }
    }
}
