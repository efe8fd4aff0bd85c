package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import app.game.sprite.GameData;
import app.game.sprite.SaveData;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.TitleScreen;
import app.screen.TitleScreen2;
import main.Emu;

public class SaveLoadTest {
    @Test
    public void explore() {
        Emu.boot();
        GameData.resetGame();
        Emu.enter(new GameScreen());
        Emu.frames(3);
        System.out.println(Emu.canvas().current + " map " + GameData.stage.mapId + " " + GameData.heroes[0].getTileX() + "," + GameData.heroes[0].getTileY());
        SaveSlotPanel.loadSaves();
        TabView tv = new TabView(new javax.microedition.lcdui.Image[] { GameData.tabNormal }, new Page[] { new SaveSlotPanel((byte) 0) }, 240, 320);
        tv.setListener(Emu.canvas().current);
        BaseScreen.pushWidget(tv);
        Emu.frames(20);
        Emu.press(new int[] { 53, 56, 53, 53 });
        Emu.frames(10);
        System.out.println(Emu.canvas().current + " " + SaveSlotPanel.saveSlots[0]);
        SaveData[] s = GameData.readSaves();
        System.out.println(s[0] + " " + s[1]);
    }
}
