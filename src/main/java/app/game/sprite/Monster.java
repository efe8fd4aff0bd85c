/*
 * Models a map monster that wanders near a home tile and can open a battle or set a map command
 * when it reaches the lead hero. load fills its fields from map data and records the home tile.
 * Each updateAi call first runs one step of the oldest queued Command, and only when the queue was
 * empty does it queue new random steps, throttled by nextActionTime. toBytes and loadState write
 * and read a compact runtime state in matching field order.
 */
package app.game.sprite;

import engine.util.GameUtil;
import main.Command;
import main.GameConfig;
import app.screen.BaseScreen;
import app.screen.BattleScreen;
import app.ui.Component;
import app.ui.GameMap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Sprite {
    private Vector pendingTasks;
    public boolean attacking;
    public boolean aiEnabled;
    private byte kind;
    private byte state;
    private short rangeX;
    private short rangeY;
    private int homeX;
    private int homeY;
    private long nextActionTime;
    public boolean stunned;
    public byte tier;
    private int flags;
    public short statHigh;
    public short statMid;
    public short statLow;
    public boolean dead;

    public Monster() {
        super((byte)7);
        pendingTasks = null;
        attacking = false;
        aiEnabled = true;
        kind = -1;
        state = 0;
        rangeX = 0;
        rangeY = 0;
        homeX = 0;
        homeY = 0;
        nextActionTime = 0L;
        stunned = false;
        tier = 1;
        flags = 0;
        statHigh = 0;
        statMid = 0;
        statLow = 0;
        dead = false;
        pendingTasks = new Vector();
    }

    public final void draw(Graphics g, int x, int y) {
        if(!visible) return;
        super.draw(g, x, y);
    }

    /**
     * Nothing happens while AI is off, while a map command is waiting, or while any widget other
     * than the stage is on top.
     */
    public final void updateAi() {
        if(!aiEnabled || GameData.pendingCommand != null) return;
        Component topWidget;
        if((topWidget = BaseScreen.peekWidget()) == null || topWidget != GameData.stage) return;
        Monster me = this;
        Sprite selfSprite = this;
        boolean executedTask = false;
        if(!me.pendingTasks.isEmpty()) {
            Command currentTask = (Command)me.pendingTasks.elementAt(0);
            currentTask.execute();
            // A task stays at the head and is executed again on later calls until isDone reports
            // true.
            if(currentTask.isDone()) me.pendingTasks.removeElementAt(0);
            boolean heroAdjacent = false;
            // Adjacency is checked only for kind 3, and only when the monster sits exactly on a
            // tile boundary (posX 80, not 84 mid-step). Diagonal neighbours count: tile deltas of
            // (1,1) pass.
            if(me.kind == 3 && selfSprite.posX % 16 == 0 && selfSprite.posY % 16 == 0) {
                int heroTileX = GameData.heroes[0].getTileX();
                int heroTileY = GameData.heroes[0].getTileY();
                int deltaX = Math.abs(heroTileX - selfSprite.getTileX());
                int deltaY = Math.abs(heroTileY - selfSprite.getTileY());
                heroAdjacent = deltaX < 2 && deltaY < 2 && deltaX + deltaY <= 2;
            }
            // The else pairs with the tier test. An adjacent tier-2 monster that is not dead opens
            // a battle screen, while any other tier sets the map command keyed by map id and
            // typeId.
            if(heroAdjacent) if(me.tier == 2) {
                if(!me.dead) GameConfig.screenManager.current.changeScreen(BattleScreen.create(me));
            } else GameData.pendingCommand = GameData.findCommand(GameData.stage.mapId, me.typeId);
            if(me.pendingTasks.isEmpty()) me.scheduleNextAction();
            executedTask = true;
        }
        if(executedTask) return;
        Monster me2 = this;
        if(visible && me2.aiEnabled && me2.state == 1 && me2.nextActionTime < System.currentTimeMillis() && GameData.stage.isFree(me2)) {
            int[] lastPos = {
                me2.getTileX(), 
                me2.getTileY()
            };
            int[] nextPos = null;
            int nextDir = 0;
            Command moveCommand = null;
            // Queue up to three random one-tile steps that stay walkable and within range of home.
            for(int attempt = 0; attempt < 3; attempt++) {
                // lastPos advances only on an accepted step, so later attempts continue from the
                // last queued tile. A rejected attempt leaves the path unchanged, and three
                // rejections leave the queue empty.
                nextDir = GameUtil.random(4);
                nextPos = GameMap.nextCell(lastPos[0], lastPos[1], nextDir);
                // Tiles shift left by 4 to give pixels, so tile 6 becomes 96.
                if(GameData.stage.isWalkable(nextPos[0] << 4, nextPos[1] << 4)) {
                    int deltaX = Math.abs(nextPos[0] - me2.homeX);
                    int deltaY = Math.abs(nextPos[1] - me2.homeY);
                    // Range is checked per axis against home, so with rangeX 2 and home x 10 the
                    // monster stays within x 8 to 12.
                    if(deltaX <= me2.rangeX && deltaY <= me2.rangeY) {
                        lastPos = nextPos;
                        moveCommand = Command.createSpriteCommand(me2.typeId, (byte)nextDir, (short)1, (byte)nextDir, (short)2);
                        me2.pendingTasks.addElement(moveCommand);
                    }
                }
            }

            // The delay resets even when no step was accepted, so a blocked monster retries only
            // after the next delay.
            me2.scheduleNextAction();
        }
    }

    private void scheduleNextAction() {
        // The delay is 2 seconds plus GameUtil.random(3) seconds, so a random result of 1 gives
        // now plus 3000 ms.
        nextActionTime = System.currentTimeMillis() + (long)(2 + GameUtil.random(3)) * 1000;
    }

    public final void load(DataInputStream in) {
        try {
            typeId = in.readShort();
            spriteName = in.readUTF();
            posX = in.readShort() << 4;
            posY = in.readShort() << 4;
            kind = in.readByte();
            visible = in.readByte() == 1;
            attacking = in.readByte() == 1;
            aiEnabled = in.readByte() == 1;
            state = in.readByte();
            rangeX = in.readShort();
            rangeY = in.readShort();
            // Home is the tile just read, so rangeX and rangeY bound wandering around the spawn
            // tile.
            homeX = getTileX();
            homeY = getTileY();
            setSpeed(in.readByte());
            stunned = in.readBoolean();
            // A stunned monster shows frame 0. Otherwise it shows the unmirrored frame for its
            // direction: 4 to 7, or -1 for direction 4.
            if(stunned) frameIndex = 0;
            else frameIndex = directionIndex(direction, false);
            // Only tier-2 records carry the flags word and three shorts, so the stream must match
            // this layout.
            tier = in.readByte();
            if(tier == 2) {
                flags = in.readInt();
                statHigh = in.readShort();
                statMid = in.readShort();
                statLow = in.readShort();
            }
        } catch(IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public final boolean hasFlagOne() {
        // Bits 24 and 25 hold the two flags, so flags 0x03102030 sets both.
        if((flags >> 24 & 1) != 0) return true;
        return false;
    }

    public final boolean hasFlagTwo() {
        if((flags >> 24 & 2) != 0) return true;
        return false;
    }

    public final int getStatHigh() {
        // Bits 16-23, 8-15 and 0-7 hold these values, taken from flags rather than from statHigh,
        // statMid and statLow. For 0x03102030 they are 16, 32 and 48.
        return flags >> 16 & 255;
    }

    public final int getStatMid() {
        return flags >> 8 & 255;
    }

    public final int getStatLow() {
        return flags & 255;
    }

    public final byte getKind() {
        return kind;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // Positions are written as tiles, and loadState shifts them back into pixels.
            out.writeShort(getTileX());
            out.writeShort(getTileY());
            // Packs visible, attacking and aiEnabled into one byte.
            out.writeByte((visible?1:0) << 2 | (attacking?1:0) << 1 | (aiEnabled?1:0));
            out.writeByte(direction);
            out.writeByte(frameIndex);
            out.writeByte(kind);
            out.writeUTF(spriteName);
            return buffer.toByteArray();
        } catch(IOException ioException) {
            ioException.printStackTrace();
            return null;
        } finally {
            GameUtil.close(buffer);
            GameUtil.close(out);
        }
    }

    public final void loadState(DataInputStream in) {
        try {
            posX = in.readShort() << 4;
            posY = in.readShort() << 4;
            byte statusBits = in.readByte();
            // Bit 4 is visible, bit 2 attacking and bit 1 aiEnabled, as toBytes packs them; a byte
            // of 5 sets visible and aiEnabled.
            visible = (statusBits & 4) != 0;
            attacking = (statusBits & 2) != 0;
            aiEnabled = (statusBits & 1) != 0;
            setSpeed(in.readByte());
            frameIndex = in.readByte();
            kind = in.readByte();
            spriteName = in.readUTF();
        } catch(IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final void setStateValue(byte state) {
        this.state = state;
    }

    public final void setRangeX(short rangeX) {
        this.rangeX = rangeX;
    }

    public final void setRangeY(short rangeY) {
        this.rangeY = rangeY;
    }
}
