/*
 * Draws a hero's character sheet: numbers, star marks, bars, a gold total and a frame image, all
 * placed at fixed offsets from one origin. Attack, defense, speed and the experience value are
 * read once in the constructor. The other stats, affinities and the gold total are read again on
 * every draw. Key type -7 closes the owner, and no other key does anything.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.screen.BattleScreen;
import engine.util.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameConfig;

public final class StatusPanel extends Page {
    private Hero stats = null;
    private int marginX = 0;
    private int attackStat = 0;
    private int defenseStat = 0;
    private int speed = 0;
    private int expToNext = 0;
    private Image iconLeft = null;
    private Image iconRight = null;
    private Image frame = null;

    /**
     * icons needs at least two images: the first is drawn left-aligned and the second
     * right-aligned on the same row. The four stats copied here keep their constructor values for
     * the life of this panel.
     */
    public StatusPanel(Hero stats2, Image[] icons, Image frameImg) {
        this.stats = stats2;
        this.attackStat = stats2.getAttack();
        this.defenseStat = stats2.getDefense();
        this.speed = stats2.getSpeed();
        this.expToNext = stats2.getExpToNext();
        this.iconLeft = icons[0];
        this.iconRight = icons[1];
        this.frame = frameImg;
    }

    /**
     * Treats starImg as a strip of five equal cells and draws cell i only when bit i of level is
     * set, every cell at the same x and y, so level 5 (binary 101) overlays cells 0 and 2.
     */
    private static void drawStars(Graphics g, Image starImg, byte level, int x, int y) {
        if (starImg != null) {
            int starW = starImg.getWidth() / 5;
            int starH = starImg.getHeight();
            for (int i = 0; i < 5; i++) {
                if ((level & (1 << i)) != 0) {
                    g.drawRegion(starImg, i * starW, 0, starW, starH, 0, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void onKey(int type, int keyCode) {
        if (type == -7) {
            owner.dismiss();
        }
    }

    public final void activate() {
    }

    public final void draw(Graphics g, int x, int y) {
        // Every position below is measured from y3, which lies the panel image's height plus 4
        // pixels above y.
        int y3 = (y - GameData.panelImage.getHeight()) - 4;
        g.drawImage(this.iconLeft, x + 26, y3 + 76, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.iconRight, (x + 184) - 5, y3 + 76, Graphics.TOP | Graphics.RIGHT);
        int x2 = x + 26;
        int y4 = y3 + 37;
        int strVal = this.stats.getStat(0);
        GameUtil.drawNumber(g, GameData.digitImage, strVal, x2, y4);
        // Marks start after the number: its width is its decimal digit count times a fixed
        // character width, e.g. 123 with width 8 moves x by 24.
        int x3 = x2 + (new StringBuffer().append("").append(strVal).toString().length() * GameData.charWidth);
        GameData.drawMark(g, (byte) 2, x3, y4);
        int x4 = x3 + GameData.charWidth;
        GameData.drawMark(g, (byte) 0, x4, y4);
        int x5 = x4 + GameData.charWidth;
        int agiVal = this.stats.getStat(1);
        GameUtil.drawNumber(g, GameData.digitImage, agiVal, x5, y4);
        int x6 = x5 + (new StringBuffer().append("").append(agiVal).toString().length() * GameData.digitWidth);
        GameData.drawMark(g, (byte) 0, x6, y4);
        int x7 = x6 + GameData.charWidth;
        GameUtil.drawNumber(g, GameData.digitImage, this.expToNext, x7, y4);
        // Two columns of six rows each, 25 pixels apart, start at x+78 and x+184 on the same row
        // as the icons.
        int x8 = x + 78;
        int y5 = y3 + 76;
        GameUtil.drawNumber(g, GameData.digitImage, this.attackStat, x8, y5);
        int y6 = y5 + 25;
        drawStars(g, GameData.starImage, this.stats.boostElement, x8, y6);
        int y7 = y6 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getStat(8), x8, y7);
        int y8 = y7 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getStat(9), x8, y8);
        int y9 = y8 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getStat(10), x8, y9);
        int y10 = y9 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.speed, x8, y10);
        int x9 = x + 184;
        int y11 = y3 + 76;
        GameUtil.drawNumber(g, GameData.digitImage, this.defenseStat, x9, y11);
        int y12 = y11 + 25;
        // Affinities are read with the single-bit arguments 1, 2, 4, 8 and 16.
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getAffinity(1), x9, y12);
        int y13 = y12 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getAffinity(2), x9, y13);
        int y14 = y13 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getAffinity(4), x9, y14);
        int y15 = y14 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getAffinity(8), x9, y15);
        int y16 = y15 + 25;
        GameUtil.drawNumber(g, GameData.digitImage, this.stats.getAffinity(16), x9, y16);
        ListScreen.drawSeparators(g, x, y3 + 237, this.width + 1);
        g.drawImage(GameData.goldIcon, x + 79, y3 + 257, Graphics.TOP | Graphics.LEFT);
        // The gold number starts 3 pixels to the right of the gold icon.
        GameUtil.drawNumber(g, GameData.smallDigitImage, GameData.gold, x + 79 + GameData.goldIcon.getWidth() + 3, y3 + 257);
        BattleScreen.drawBar(g, 35, x + 79, y3 + 294, this.stats.getMaxEnergy(), GameData.barColor1);
        // three "value/max" rows, each with a percentage bar below
        int firstValue = this.stats.getStat(2);
        int firstWidth = String.valueOf(firstValue).length() * GameData.smallDigitWidth;
        int y18 = y3 + 257;
        // The value ends at x+181 by subtracting its digit width, the slash starts at x+181 and
        // the maximum follows, e.g. 45 with 6-pixel digits starts at x+169.
        GameUtil.drawNumber(g, GameData.smallDigitImage, firstValue, (x + 181) - firstWidth, y18);
        g.drawImage(GameData.slashIcon, x + 181, y18, Graphics.TOP | Graphics.LEFT);
        int firstMax = this.stats.getStat(3);
        GameUtil.drawNumber(g, GameData.smallDigitImage, firstMax, x + 181 + GameData.slashIcon.getWidth(), y18);
        int y19 = y18 + GameData.smallDigitImage.getHeight();
        // The bar gets an integer percentage, value × 100 / max, e.g. 45 × 100 / 120 = 37.
        BattleScreen.drawBar(g, 35, x + 181, y19, (this.stats.getStat(2) * 100) / this.stats.getStat(3), GameData.barColor2);
        // Each following row starts 5 pixels below the previous row's bar.
        int y20 = y19 + 5;
        int secondValue = this.stats.getStat(4);
        int secondWidth = String.valueOf(secondValue).length() * GameData.smallDigitWidth;
        GameUtil.drawNumber(g, GameData.smallDigitImage, secondValue, (x + 181) - secondWidth, y20);
        g.drawImage(GameData.slashIcon, x + 181, y20, Graphics.TOP | Graphics.LEFT);
        int secondMax = this.stats.getStat(5);
        GameUtil.drawNumber(g, GameData.smallDigitImage, secondMax, x + 181 + GameData.slashIcon.getWidth(), y20);
        int y21 = y20 + GameData.smallDigitImage.getHeight();
        BattleScreen.drawBar(g, 35, x + 181, y21, (this.stats.getStat(4) * 100) / this.stats.getStat(5), GameData.barColor3);
        int y22 = y21 + 5;
        int thirdValue = this.stats.getStat(6);
        int thirdWidth = String.valueOf(thirdValue).length() * GameData.smallDigitWidth;
        GameUtil.drawNumber(g, GameData.smallDigitImage, thirdValue, (x + 181) - thirdWidth, y22);
        g.drawImage(GameData.slashIcon, x + 181, y22, Graphics.TOP | Graphics.LEFT);
        int thirdMax = this.stats.getStat(7);
        GameUtil.drawNumber(g, GameData.smallDigitImage, thirdMax, x + 181 + GameData.slashIcon.getWidth(), y22);
        BattleScreen.drawBar(g, 35, x + 181, y22 + GameData.smallDigitImage.getHeight(), (this.stats.getStat(6) * 100) / this.stats.getStat(7), GameData.barColor4);
        if (this.frame != null) {
            // The frame's source size comes from GameConfig.regionSizes for the hero's typeId, and
            // its bottom-left corner is placed on the panel's bottom edge.
            g.drawRegion(this.frame, 0, 0, GameConfig.regionSizes[this.stats.typeId][0], GameConfig.regionSizes[this.stats.typeId][1], 0, x, y + this.height, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
