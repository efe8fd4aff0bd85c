/*
 * Parses a map resource into tile layers, a grid of blocked cells, actor records and script blobs
 * keyed by id, then serves movement, lookups and rendering for the current map. The constructor
 * reads the whole file in one pass. load() must run before painting, because drawLayer needs the
 * tileset image it fetches. setLeader() must run before isWalkable or follow, which read the
 * leader without a null check. Each frame, update() advances actor AI, screen shake and fade, and
 * paint() recomputes the camera through follow() before drawing layer 0, the depth-sorted sprites,
 * layer 1 and the fade overlay. Layout, actors and scripts can be swapped separately through
 * loadMap, restore and setMapId.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.game.sprite.Monster;
import app.game.sprite.Sprite;
import engine.util.GameUtil;
import main.Command;
import main.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The map: layout, actors and scripts of /m<mapId>.dat, drawn as a full-screen widget.
public final class GameMap extends Component {
    /**
     * Also the id that GameData.findCommand is queried with; setMapId changes it without touching
     * the layout or the actors.
     */
    public int mapId;
    // map pixel drawn at the widget's top-left
    public int cursorX;
    public int cursorY;
    private String name;
    private String tileset;
    private String music;
    private int cols;
    private int rows;
    /**
     * One byte array per layer, cols*rows cells in row-major order (index ty*cols+tx); paint draws
     * only layers 0 and 1, under and over the sprites.
     */
    private byte[][] layers;
    /**
     * Uses the same indexing as a layer; any non-zero byte makes that tile a wall for isWalkable.
     */
    private byte[] blocked;
    private Monster[] actors;
    /**
     * Maps each Integer script id to the raw script bytes read from the map file.
     */
    private Hashtable scripts;
    private Image tiles;
    private Hero leader;
    /**
     * Counts updates since shakeSign last flipped; together they make the shake alternate between
     * +shakeAmount and -shakeAmount.
     */
    private int shakeTimer;
    private int shakeSign = 1;
    // kept across maps, so a fade to black lasts over a map change
    private static int fadeLevel;
    /**
     * One screen row of ARGB pixels that paint reuses; it is sized to SCREEN_WIDTH, which layout()
     * also gives width, so the two must stay equal.
     */
    private final int[] fadeRow = new int[GameConfig.SCREEN_WIDTH];

    /**
     * Reads in a fixed order: the layout, a short actor count followed by each Monster's record,
     * then a short script count with a short id, an unsigned-short length and the bytes for each
     * script. On an IOException the trace is printed and any field not yet reached keeps its
     * default.
     */
    public GameMap(int mapId) {
        super((byte)1);
        this.mapId = mapId;
        layout();
        pressedKey = 3;
        DataInputStream in = open("/m" + mapId + ".dat");
        try {
            readLayout(in);
            actors = new Monster[in.readShort()];
            for (int i = 0; i < actors.length; i++) {
                actors[i] = new Monster();
                actors[i].load(in);
            }
            scripts = new Hashtable();
            for (int n = in.readShort(); n > 0; n--) {
                int id = in.readShort();
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                scripts.put(new Integer(id), data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.close(in);
        }
    }

    /**
     * A path starting with '/' is resolved from the classpath root rather than relative to this
     * class's package.
     */
    private static DataInputStream open(String path) {
        return new DataInputStream(GameMap.class.getResourceAsStream(path));
    }

    private void readLayout(DataInputStream in) throws IOException {
        name = in.readUTF();
        tileset = in.readUTF();
        music = in.readUTF();
        cols = in.readShort();
        rows = in.readShort();
        // The layer count is a signed byte, so a file can hold at most 127 layers, each exactly
        // cols*rows bytes long.
        layers = new byte[in.readByte()][cols * rows];
        for (int i = 0; i < layers.length; i++) {
            in.readFully(layers[i]);
        }
        blocked = new byte[cols * rows];
        in.readFully(blocked);
    }

    /**
     * Parses the entire map file, actors included, only to fetch one script; returns null when
     * that map has no script with this id.
     */
    public static byte[] readScript(int mapId, int id) {
        return new GameMap(mapId).getScript(id);
    }

    public byte[] getScript(int id) {
        return (byte[])scripts.get(new Integer(id));
    }

    /**
     * Writes only actor state: a short count, then each actor's bytes back to back. The layout and
     * scripts are not included.
     */
    public byte[] save() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeShort(actors.length);
            for (int i = 0; i < actors.length; i++) {
                out.write(actors[i].toBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    public void restore(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // Reads at most as many records as both the data and the current actor array hold;
            // records beyond actors.length are left unread.
            int n = in.readShort();
            // op 61 may have changed the id under the same actors
            for (int i = 0; i < n && i < actors.length; i++) {
                actors[i].loadState(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the tileset and the sprite sheets of visible actors only, then calls setFrame with
     * each actor's current frameIndex once its sheet is loaded.
     */
    public void load() {
        tiles = GameUtil.loadImage("/" + tileset + ".png");
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].visible) {
                actors[i].loadSheet();
                actors[i].setFrame(actors[i].frameIndex, -1);
            }
        }
    }

    public void prepare() {
        follow();
    }

    /**
     * Starts the map's own music; an empty name leaves the current track playing.
     */
    public void finish() {
        setMusic(music);
    }

    // "" keeps what plays; else the decimal music id
    public void setMusic(String id) {
        // Integer.parseInt throws NumberFormatException for an id that is not decimal.
        if (id.length() > 0) {
            GameData.playMusic(Integer.parseInt(id), -1);
        }
    }

    // op 61: a new layout from the file /<file>; actors and scripts stay
    public void loadMap(String file) {
        DataInputStream in = open("/" + file);
        try {
            readLayout(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.close(in);
        }
        // The new layout may name a different tileset, so the image is fetched again after the
        // layout is read.
        tiles = GameUtil.loadImage("/" + tileset + ".png");
    }

    /**
     * Builds a throwaway map from /m<id>.dat only for its scripts. The layout, actors and tileset
     * stay as already loaded, while getTileCommand now queries GameData with the new id.
     */
    public void setMapId(int id) {
        mapId = id;
        scripts = new GameMap(id).scripts;
    }

    public void setLeader(Hero hero) {
        leader = hero;
    }

    public String getName() {
        return name;
    }

    /**
     * Tiles are 16 pixels square, so the shift multiplies by 16; for example, 20 columns give 320
     * pixels.
     */
    public int getWidth() {
        return cols << 4;
    }

    public int getHeight() {
        return rows << 4;
    }

    /**
     * Drops the images; load() must run again before the next paint.
     */
    public void release() {
        tiles = null;
        for (int i = 0; i < actors.length; i++) {
            actors[i].unload();
        }
    }

    /**
     * Empties actors and scripts but keeps the layout, so the map still draws and its walls still
     * block.
     */
    public void reset() {
        actors = new Monster[0];
        scripts.clear();
    }

    /**
     * Heroes are searched before map actors, so when a hero and an actor share a typeId, the hero
     * is returned.
     */
    public Sprite findSprite(int id) {
        for (int i = 0; i < GameData.heroes.length; i++) {
            if (GameData.heroes[i].typeId == id) return GameData.heroes[i];
        }
        return findMonster(id);
    }

    public Monster findMonster(int id) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].typeId == id) return actors[i];
        }
        return null;
    }

    // the actor one can talk to on tile (tx, ty)
    public Monster getTileAt(int tx, int ty) {
        for (int i = 0; i < actors.length; i++) {
            Monster m = actors[i];
            if (m.visible && m.getKind() != 2 && m.getTileX() == tx && m.getTileY() == ty) return m;
        }
        return null;
    }

    /**
     * Unlike getTileAt, this ignores visibility: a hidden actor with the attacking flag and the
     * given kind still fires. Its command is looked up by mapId and the actor's typeId.
     */
    public Command getTriggerAt(int tx, int ty, byte kind) {
        for (int i = 0; i < actors.length; i++) {
            Monster m = actors[i];
            if (m.attacking && m.getKind() == kind && m.getTileX() == tx && m.getTileY() == ty) return getTileCommand(m);
        }
        return null;
    }

    /**
     * Matches an actor whose pixel position lies in the half-open box [x, x+w) by [y, y+h); a w or
     * h of 0 matches nothing.
     */
    public Monster findTile(int x, int y, int w, int h, int kind) {
        for (int i = 0; i < actors.length; i++) {
            Monster m = actors[i];
            if (m.visible && m.attacking && m.getKind() == kind
                    && m.posX >= x && m.posX < x + w && m.posY >= y && m.posY < y + h) return m;
        }
        return null;
    }

    public Command getTileCommand(Monster m) {
        return GameData.findCommand(mapId, m.typeId);
    }

    // (px, py): pixel position of a tile; walls, visible actors (not step triggers) and the leader block
    public boolean isWalkable(int px, int py) {
        // For example, pixel (40, 35) is tile (2, 2).
        int tx = px >> 4;
        int ty = py >> 4;
        // Negative pixels are rejected before indexing, because >> rounds toward minus infinity
        // and turns -1 into tile -1.
        if (px < 0 || py < 0 || tx >= cols || ty >= rows || blocked[ty * cols + tx] != 0) return false;
        for (int i = 0; i < actors.length; i++) {
            Monster m = actors[i];
            // Anything closer than 16 pixels on both axes overlaps the tile; an actor at x 30
            // blocks pixel 40, since |30 - 40| = 10.
            if (m.visible && m.getKind() != 2 && Math.abs(m.posX - px) < 16 && Math.abs(m.posY - py) < 16) return false;
        }
        // The leader's own tile counts as blocked, so a search whose goal is the leader's tile
        // returns null.
        return Math.abs(leader.posX - px) >= 16 || Math.abs(leader.posY - py) >= 16;
    }

    /**
     * Direction 0 is +x, 1 is -x, 2 is +y and 3 is -y; any other value returns the cell unchanged.
     * Each call allocates a new array.
     */
    public static int[] nextCell(int tx, int ty, int dir) {
        switch (dir) {
            case 0: tx++; break;
            case 1: tx--; break;
            case 2: ty++; break;
            case 3: ty--; break;
        }
        return new int[] {tx, ty};
    }

    // breadth-first search; one direction per tile, null if (tx, ty) cannot be reached
    public byte[] findPath(int sx, int sy, int tx, int ty) {
        // from[k] holds the direction taken to enter cell k, or -1 while k is unvisited. The start
        // gets 4, which is no direction, so it is never entered again.
        byte[] from = new byte[cols * rows];
        for (int i = 0; i < from.length; i++) from[i] = -1;
        // Every cell is queued at most once, so a queue with one slot per cell cannot overflow.
        int[] queue = new int[from.length];
        int head = 0;
        int tail = 0;
        // The start cell is never tested with isWalkable, so a search can begin on the leader's
        // tile.
        int start = sy * cols + sx;
        int goal = ty * cols + tx;
        from[start] = 4;
        queue[tail++] = start;
        // Stops as soon as the goal is labelled; breadth-first order makes that a path with the
        // fewest steps.
        while (head < tail && from[goal] == -1) {
            int cell = queue[head++];
            for (int d = 0; d < 4; d++) {
                int[] next = nextCell(cell % cols, cell / cols, d);
                // Neighbours off the map have negative or out-of-range pixels and fail isWalkable,
                // so k below is always a valid index.
                if (!isWalkable(next[0] << 4, next[1] << 4)) continue;
                int k = next[1] * cols + next[0];
                if (from[k] != -1) continue;
                from[k] = (byte)d;
                queue[tail++] = k;
            }
        }
        // A goal equal to the start is already labelled, so it yields an empty path rather than
        // null.
        if (from[goal] == -1) return null;
        int length = 0;
        // The first pass only counts steps back to the start; the second fills path from its end,
        // so path[0] is the first move. For example, start (1,1) and goal (3,1) on an open row
        // give {0, 0}.
        for (int k = goal; k != start; length++) k = back(k, from[k]);
        byte[] path = new byte[length];
        for (int k = goal; k != start; k = back(k, from[k])) path[--length] = from[k];
        return path;
    }

    /**
     * Steps once in direction Sprite.opposite(dir) to reach the cell the search came from.
     */
    private int back(int cell, int dir) {
        int[] prev = nextCell(cell % cols, cell / cols, Sprite.opposite(dir));
        return prev[1] * cols + prev[0];
    }

    public void moveTo(int x, int y) {
        moveTowards(x, y, 4);
    }

    /**
     * Each axis is stepped on its own through GameUtil.approach. paint() overwrites the cursor
     * through follow() unless GameData.pendingMode is 2, so these pans only show while a script
     * holds the camera.
     */
    public void moveTowards(int x, int y, int speed) {
        cursorX = GameUtil.approach(cursorX, x, speed);
        cursorY = GameUtil.approach(cursorY, y, speed);
    }

    // camera on sprite pendingTarget (else the leader) unless a script holds it (pendingMode 2)
    private void follow() {
        if (GameData.pendingMode == 2) return;
        Sprite s = findSprite(GameData.pendingTarget);
        if (s == null) s = leader;
        // Centres the sprite and clamps to the map edge. When the map is narrower than the screen,
        // the upper bound goes negative and Math.max pins the cursor to 0.
        cursorX = Math.max(0, Math.min(s.posX + 8 - GameConfig.CENTER_X, getWidth() - GameConfig.SCREEN_WIDTH));
        cursorY = Math.max(0, Math.min(s.posY - 8 - GameConfig.CENTER_Y, getHeight() - GameConfig.SCREEN_HEIGHT));
    }

    // true when paint draws, and so animates, the sprite
    public boolean isFree(Sprite s) {
        // This is the same screen anchor that paint passes to draw.
        int x = s.posX + 8 - cursorX;
        int y = s.posY + 16 - cursorY;
        // Margins of 16 pixels to each side and 64 below let partly visible sprites through.
        if (x <= -16 || x >= width + 16 || y <= 0 || y >= height + 64) return false;
        if (s instanceof Monster) return s.visible;
        // Only the first hero counts unless followers are shown; a hero outside that range returns
        // false.
        int shown = GameData.followersShown ? GameData.heroes.length : 1;
        for (int i = 0; i < shown; i++) {
            if (GameData.heroes[i] == s) return true;
        }
        return false;
    }

    public void update() {
        for (int i = 0; i < actors.length; i++) {
            // Every actor runs its AI on each update, whether on screen or not.
            actors[i].updateAi();
        }
        if (GameData.shakeSpeed != 0) {
            // For example, a shakeSpeed of 3 flips the sign every third update, so the offset
            // holds +shakeAmount for three frames, then -shakeAmount for three.
            if (++shakeTimer >= GameData.shakeSpeed) {
                shakeTimer = 0;
                shakeSign = -shakeSign;
            }
            // duration 0 shakes until op 58
            if (GameData.shakeDuration > 0 && --GameData.shakeDuration == 0) GameData.shakeSpeed = 0;
        }
        // A fadeSpeed of 0 clears the fade at once. fadeLevel becomes the alpha byte of paint's
        // overlay, so 0 to 255 is the range it can show.
        fadeLevel = GameData.fadeSpeed == 0 ? 0 : GameUtil.approach(fadeLevel, GameData.fadeTarget, GameData.fadeSpeed);
    }

    public void onKey(int key, int held) {
        if (key == -6) {
            notifyOpen();
        } else if (key == -7) {
            notifyUpdate();
        } else if (!GameData.inputLocked) {
            // Keys other than -6 and -7 reach the leader only while input is not locked.
            leader.handleKey(key, held);
        }
    }

    public void paint(Graphics g, int x, int y) {
        // The camera is recomputed every frame, before any offset is derived from it.
        follow();
        int dx = x - cursorX;
        int dy = y - cursorY;
        if (GameData.shakeSpeed != 0) {
            // The same amount is added to both axes, so the screen jolts diagonally.
            dx += shakeSign * GameData.shakeAmount;
            dy += shakeSign * GameData.shakeAmount;
        }
        g.setColor(0);
        g.fillRect(x, y, width, height);
        drawLayer(g, 0, dx, dy);
        // actors, then the party from the last follower to the leader, sorted by feet (stable)
        Sprite[] list = new Sprite[actors.length + GameData.heroes.length];
        int n = 0;
        for (int i = 0; i < actors.length; i++) {
            if (isFree(actors[i])) list[n++] = actors[i];
        }
        for (int i = GameData.heroes.length - 1; i >= 0; i--) {
            if (isFree(GameData.heroes[i])) list[n++] = GameData.heroes[i];
        }
        // Insertion sort by posY. Equal posY values keep their insertion order, so among ties
        // heroes are drawn after actors, and heroes[0] is drawn last, on top.
        for (int i = 1; i < n; i++) {
            Sprite s = list[i];
            int j = i;
            for (; j > 0 && list[j - 1].posY > s.posY; j--) list[j] = list[j - 1];
            list[j] = s;
        }
        for (int i = 0; i < n; i++) {
            list[i].draw(g, dx + list[i].posX + 8, dy + list[i].posY + 16);
        }
        drawLayer(g, 1, dx, dy);
        if (fadeLevel > 0) {
            // A fadeType of 0 darkens toward black; any other value whitens.
            int color = fadeLevel << 24 | (GameData.fadeType == 0 ? 0 : 0xFFFFFF);
            for (int i = 0; i < width; i++) fadeRow[i] = color;
            // drawRGB with processAlpha set to true blends the row over the picture, one call per
            // screen row.
            for (int r = 0; r < height; r++) g.drawRGB(fadeRow, 0, width, x, y + r, width, 1, true);
        }
    }

    private void drawLayer(Graphics g, int layer, int dx, int dy) {
        // A map with a single layer gets no overlay pass.
        if (layer >= layers.length) return;
        byte[] cells = layers[layer];
        // Counts the tiles per row of the tileset image, each 16 pixels wide.
        int perRow = tiles.getWidth() >> 4;
        // Visits only tiles that intersect the view, clamped to the map's bounds.
        int lastCol = Math.min(cols - 1, (cursorX + width - 1) >> 4);
        int lastRow = Math.min(rows - 1, (cursorY + height - 1) >> 4);
        for (int r = Math.max(0, cursorY >> 4); r <= lastRow; r++) {
            for (int c = Math.max(0, cursorX >> 4); c <= lastCol; c++) {
                int tile = cells[r * cols + c] & 0xFF;
                // The unsigned value 255 marks an empty cell.
                if (tile == 255) continue;
                // % binds before <<. With 8 tiles per row, tile 37 is taken from (5*16, 4*16) =
                // (80, 64).
                g.drawRegion(tiles, tile % perRow << 4, tile / perRow << 4, 16, 16, 0,
                        dx + (c << 4), dy + (r << 4), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void layout() {
        left = 0;
        top = 0;
        width = GameConfig.SCREEN_WIDTH;
        height = GameConfig.SCREEN_HEIGHT;
    }

    public void dismiss() {
    }

    public String getSelection() {
        return null;
    }
}
