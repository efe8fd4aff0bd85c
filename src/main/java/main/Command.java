/*
 * Runs the game's event scripts as trees of commands. read() parses one command and, recursively,
 * its children from a binary stream, and factory methods build commands directly in code.
 * execute() moves a command forward by one tick per call and is polled until isDone() returns
 * true. The short and byte fields are shared slots whose meaning depends on the opcode, so read(),
 * the factories and the matching execute() case must agree on which slot holds what. Container
 * opcodes run their children either one after another through runChildSequence() or all in the
 * same tick through runChildren(); effects reach the world through GameData and the current
 * screen.
 */
package main;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import app.game.sprite.Monster;
import app.game.sprite.Sprite;

import app.ui.GameLoop;
import app.ui.SellPage;
import app.ui.Menu;
import app.ui.NamedCommand;
import app.ui.Page;
import app.ui.ShopScreen;
import app.ui.TabView;

import app.screen.BattleScreen;
import app.screen.GameScreen;
import app.screen.TitleScreen;

import engine.util.GameUtil;
import engine.util.ResourceLoader;
import engine.anim.Frame;
import engine.anim.SpriteSheet;

import item.Item;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Command
{
  /**
   * Chooses both the byte layout that read() parses and the branch that execute() takes.
   */
  private int opcode;
  /**
   * Sprite the command acts on. Some factories set it in advance so execute() skips the lookup;
   * other opcodes resolve it from an id on their first tick.
   */
  private Sprite target;
  /**
   * General int slot. Opcode 7 keeps the camera target here, 10 the activate flag, 16 the compared
   * threshold, 43 the cached flag result, 55 the fade target, 60 the saved frame and 61 the map
   * id.
   */
  private int targetX;
  /**
   * Second int slot. Opcode 7 uses it as the camera Y and 14 as a range. It starts at -1, so an
   * opcode 10 built by createSpriteOpWithFlag restores its idle frame when the animation ends.
   */
  private int targetY = -1;

  /**
   * spriteId and the short and byte fields below are per-opcode slots. Opcodes 54 and 60 overwrite
   * some of them as counters while they run, so the values that were loaded do not survive
   * execution.
   */
  public short spriteId;

  public short duration;

  public short length;

  public short subType;

  public byte mode;

  public byte flag;

  public byte condition;

  /**
   * Number of ticks a move lasts; set when opcode 5 or 54 starts.
   */
  private int totalSteps;

  /**
   * Phase counter. 0 means the first call, so the set-up branches test it to run their lookups and
   * conversions once.
   */
  private int step;

  public Command[] children;

  /**
   * Index of the child that runChildSequence() is running. It only moves forward, so a sequence
   * runs through its children once.
   */
  private int childIndex;

  private String text;

  private String label;

  /**
   * 2 from construction onward, 1 once finished. execute() returns at once when it is 1.
   */
  private int state;

  /**
   * Set by read(), createChained() and createSequence(). Opcode 28 reaches through it to its
   * grandparent, so those two levels must exist.
   */
  private Command parent;

  /**
   * Item ids for the opcode 40 shop; cleared once the shop view returns.
   */
  private int[] pendingIds;

  /**
   * Item whose apply() opcode 41 calls once. The layer fields below are its extra arguments and
   * are cleared with it.
   */
  private Item pendingTask;

  private Hero targetLayer;

  private Hero[] targetLayers;

  public static byte KIND_SIMPLE = 1;

  public static byte KIND_COMPLEX = 2;

  /**
   * Puts every slot at a sentinel (mostly -1, condition -2, state 2 for pending) so that opcode
   * checks such as duration != -1 or condition != 2 read as "not given" unless read() or a factory
   * fills them.
   */
  private Command(int opcode)
  {
    this.opcode = -1;
    this.target = null;
    this.targetX = -1;
    this.spriteId = -1;
    this.duration = -1;
    this.length = -1;
    this.subType = -1;
    this.mode = -1;
    this.flag = -1;
    this.condition = -2;
    this.totalSteps = 0;
    this.step = 0;
    this.children = null;
    this.childIndex = 0;
    this.text = null;
    this.label = null;
    this.state = 2;
    this.parent = null;
    this.pendingTask = null;
    this.targetLayer = null;
    this.targetLayers = null;

    this.opcode = opcode;
  }

  /**
   * Builds a straight-line move (opcode 5). The arguments are stored crosswise: the last argument
   * lands in duration as the pixels moved per tick, the third in length as the distance in tiles,
   * the second in mode as the adjustPosition direction and the fourth in flag as the facing.
   * buildFrameCommands passes the same byte for both directions.
   */
  public static Command createSpriteCommand(short spriteId, byte subType, short duration, byte mode, short speed) {
    Command cmd = new Command(5);
    cmd.spriteId = spriteId;
    cmd.duration = speed;
    cmd.length = duration;
    cmd.mode = subType;
    cmd.flag = mode;
    return cmd;
  }

  /**
   * Builds a glide (opcode 29). The first two arguments become the destination kept in duration
   * and length, the fourth becomes the per-tick step in spriteId, and a last argument of 1 hides
   * the sprite and removes it from the screen on arrival.
   */
  public static Command createLayerCommand(int startX, int startY, Sprite sprite, int duration, int speed) {
    Command cmd = new Command(29);
    cmd.spriteId = (short)duration;
    cmd.duration = (short)startX;
    cmd.length = (short)startY;
    cmd.target = sprite;
    cmd.mode = (byte)speed;
    return cmd;
  }

  public final void execute() {
    if (this.state == 1) {
      return;
    }
    switch (this.opcode) {
    // Shows a dialog box. The portrait sheet is named from mode, and condition selects its frame;
    // a missing sheet gives a dialog with no face.
    case 1: {
      // portrait for the dialog, loaded once and then cached
      SpriteSheet sheet;
      // Checks the cache first and loads from resources only on a miss, so each portrait sheet is
      // read once.
      if ((sheet = GameData.getSheet("head_r" + this.mode)) == null
          && (sheet = SpriteSheet.load("head_r" + this.mode)) != null) {
        GameData.cacheSheet(sheet);
      }
      Frame face = null;
      if (sheet != null) {
        face = sheet.getFrame(this.condition);
      }
      // The dialog's loop runs inside this call, and the command finishes right after it.
      Menu.create(this.text, this.label, face, this.flag).runLoop();
      this.state = 1;
      break;
    }
    case 2:
      selectChildByName();
      break;
    case 4:
    case 18:
    case 19:
    case 20:
      // These opcodes are plain sequences: one child runs per tick, and the command ends with the
      // last child.
      if (runChildSequence()) {
        this.state = 1;
      }
      break;
    case 5:
      // Runs once at the start: finds the sprite, turns it and works out the tick count. A missing
      // sprite ends the command with no movement.
      if (this.step == 0) {
        this.target = GameData.stage.findSprite(this.spriteId);
        if (this.target == null) {
          this.state = 1;
          return;
        }
        // Converts the tile distance to pixels (<<4, 16 per tile) and divides by the per-tick
        // speed. For example, 3 tiles at speed 4 gives 48/4 = 12 ticks. The speed slot is the
        // divisor, so it must not be zero.
        this.totalSteps = (this.length << 4) / this.duration;
        this.target.setDirection(this.flag, true);
        this.target.setSpeed(this.flag);
        // Priority is dropped for the whole move and set back to 1 on the last tick.
        this.target.priority = 0;
      }
      // Moves the sprite one step each tick, including the set-up tick.
      this.target.adjustPosition(this.mode, this.duration);
      this.step++;
      if (this.step >= this.totalSteps) {
        this.target.priority = 1;
        this.state = 1;
        this.target.setDirection(this.flag, false);
      }
      break;
    case 6:
      // Turns the sprite whose id is in mode toward flag without moving it, then finishes in the
      // same tick.
      this.target = GameData.stage.findSprite((short)this.mode);
      if (this.target != null) {
        this.target.setDirection(this.flag, false);
        this.target.setSpeed(this.flag);
      }
      this.state = 1;
      break;
    case 7:
      if (this.step == 0) {
        // The low nibble of mode picks the target. A value of 2 centres the camera on the sprite
        // whose id is in duration, or keeps the current camera position if that sprite is missing.
        // Any other value treats targetX and targetY as tile coordinates.
        if ((this.mode & 0xF) == 2) {
          Sprite targetSprite = GameData.stage.findSprite(this.duration);

          if (targetSprite != null) {
            // Offsets the sprite position by 8 pixels and subtracts the screen centre, giving the
            // camera's top-left corner.
            this.targetX = targetSprite.posX + 8 - GameConfig.CENTER_X;
            this.targetY = targetSprite.posY - 8 - GameConfig.CENTER_Y;
          }
          else {
            this.targetX = GameData.stage.cursorX;
            this.targetY = GameData.stage.cursorY;
          }
        }
        else {
          // Converts a tile to the pixel centre of that tile, then to a top-left corner. For
          // example, tile 5 gives 5<<4 = 80, plus 8 = 88, minus CENTER_X. This rewrites targetX in
          // place, so the step guard must keep it from running twice.
          this.targetX = (this.targetX << 4) + 8 - GameConfig.CENTER_X;
          this.targetY = (this.targetY << 4) + 8 - GameConfig.CENTER_Y;
        }

        GameData.pendingMode = 2;

        // Clamps the corner to the range from 0 to the stage size minus the screen size, so the
        // view never leaves the map. Without this the completion test could wait on a position the
        // camera never reaches.
        if (this.targetX < 0) {
          this.targetX = 0;
        } else if (this.targetX + GameConfig.SCREEN_WIDTH > GameData.stage.getWidth()) {
          this.targetX = (GameData.stage.getWidth() - GameConfig.SCREEN_WIDTH);
        }

        if (this.targetY < 0) {
          this.targetY = 0;
        } else if (this.targetY + GameConfig.SCREEN_HEIGHT > GameData.stage.getHeight()) {
          this.targetY = (GameData.stage.getHeight() - GameConfig.SCREEN_HEIGHT);
        }

        this.step++;
      }
      // The high nibble picks how the camera gets there: 1 calls moveTo, 2 calls moveTowards with
      // spriteId as the speed (the unsigned byte read() stores for opcode 7), and 3 jumps there
      // directly. Any other value moves nothing, so the command ends only when the cursor reaches
      // the target by some other means.
      switch (this.mode >> 4 & 0xF) {
      case 1:
        GameData.stage.moveTo(this.targetX, this.targetY);
        break;
      case 2:
        GameData.stage.moveTowards(this.targetX, this.targetY, this.spriteId);
        break;
      case 3:
        GameData.stage.cursorX = this.targetX;
        GameData.stage.cursorY = this.targetY;
        break;
      default:
        break;
      }

      // The command finishes when the cursor equals the clamped target.
      if ((GameData.stage.cursorY == this.targetY) && (GameData.stage.cursorX == this.targetX))
      {
        // If the camera was centred on a sprite with flag 1 and that sprite still exists, control
        // passes to it as the pending target (mode 1). Otherwise the pending mode stays at 2,
        // which was set during set-up.
        if (((this.mode & 0xF) == 2) && (this.flag == 1)
            && (GameData.stage.findSprite(this.duration) != null)) {
          GameData.pendingMode = 1;
          GameData.pendingTarget = this.duration;
        }

        this.state = 1;
      }
      break;
    case 8: {
      // Hands the camera focus to the sprite whose id is in mode by setting pending mode 1. A
      // missing sprite changes nothing.
      Sprite npc = GameData.stage.findSprite((short)this.mode);
      if (npc == null) {
        this.state = 1;
        return;
      }
      GameData.pendingMode = 1;
      GameData.pendingTarget = (short)this.mode;
      this.state = 1;
      break;
    }
    case 9:
      // A mode of -1, or a mode naming the current map (read as unsigned), moves hero 0 inside
      // this map to the tile in spriteId and duration. Any other map stores the start tile and
      // switches to a fresh GameScreen that loads it.
      if ((this.mode == -1) || (GameUtil.toUnsigned((int)this.mode) == GameData.stage.mapId)) {
        GameData.heroes[0].posX = (this.spriteId << 4);
        GameData.heroes[0].posY = (this.duration << 4);
      }
      else {
        GameData.startMapId = GameUtil.toUnsigned((int)this.mode);
        GameData.startTileX = this.spriteId;
        GameData.startTileY = this.duration;
        GameScreen transition = new GameScreen();

        GameConfig.screenManager.current.changeScreen(transition);
      }

      this.state = 1;
      break;
    case 10:
      // Plays an animation. Step 0 sets it up, step 1 keeps updating it, and step 2 or above means
      // it has already ended, so later calls return at once.
      switch (this.step) {
      case 0:
        // A target set by createSpriteOpWithFlag is kept; otherwise the sprite is looked up by id.
        // A sprite with no sheet cannot animate, so the command ends.
        if (this.target == null) {
          this.target = GameData.stage.findSprite(this.spriteId);
        }
        if ((this.target == null) || (this.target.spriteSheet == null)) {
          this.state = 1;
          return;
        }
        this.target.setFrame(this.duration, this.mode);
        // targetX 1 activates the new frame straight away.
        if ((this.targetX == 1) && (this.target.frame != null)) {
          this.target.frame.setActive(true);
        }
        this.step++;

        // A mode of -1 marks the command done during set-up and moves step to 2. The update below
        // still runs once in this same tick.
        if (this.mode == -1) {
          this.state = 1;
          this.step += 1;
        }
        break;
      case 1:
        break;
      default:
        return;
      }
      // the first frame update runs in the same tick as the setup above
      if ((GameData.stage != null) && (!GameData.stage.isFree(this.target)))
      {
        // Frames advance only while a stage exists and it does not report the sprite as free.
        this.target.updateFrame();
      }
      if (this.target.isFrameFinished()) {
        this.state = 1;
        this.step += 1;
        // On finishing, the idle frame from length is restored unless targetY is 1 or the current
        // frame repeats endlessly (repeat count -1). In those two cases the last animation stays
        // on the sprite.
        if ((this.targetY != 1) && ((this.target.frame == null) || (this.target.frame.getRepeatCount() != -1)))
        {
          this.target.setFrame(this.length, -1);
        }
      }
      break;
    case 12:
      // Sets the switch indexed by mode to flag and finishes at once.
      GameData.setSwitch(this.mode, this.flag);
      this.state = 1;
      break;
    case 14: {
      this.state = 1;
      Monster monster = GameData.stage.findMonster(this.spriteId);
      if (monster == null) {
        return;
      }

      // mode is a bit set: bit 0 visible, bit 1 attacking, bit 2 AI enabled. For example, mode 5
      // (binary 101) gives visible, not attacking, AI on.
      monster.visible = ((this.mode & 1) != 0);
      monster.attacking = ((this.mode >> 1 & 1) != 0);
      monster.aiEnabled = ((this.mode >> 2 & 1) != 0);

      // A non-empty name that the current sprite name does not end with swaps the sprite: the old
      // sheet is unloaded before the name changes, and the visibility step below loads the new
      // one.
      if ((this.text != null) && (monster.spriteName != null) && (!monster.spriteName.endsWith(this.text)) && (!this.text.equals("")))
      {
        monster.unload();
        monster.spriteName = this.text;
      }

      // Visible monsters get a sheet only if they have none; hidden ones have theirs released.
      if ((monster.visible) && (monster.spriteSheet == null)) {
        monster.loadSheet();
        monster.setFrame(monster.frameIndex, -1);
      } else if (!monster.visible) {
        monster.unload();
      }

      // -1 in duration or length keeps that coordinate. Other values are tile positions and are
      // multiplied by 16.
      if (this.duration != -1) {
        monster.posX = (this.duration << 4);
      }
      if (this.length != -1) {
        monster.posY = (this.length << 4);
      }

      // A flag of 4 keeps the current kind, and a condition of 2 keeps the current state value.
      // State value 1 also takes the X and Y ranges that read() stored in targetX and targetY.
      if (this.flag != 4) {
        monster.setKind(this.flag);
      }

      if (this.condition != 2) {
        monster.setStateValue(this.condition);

        if (this.condition == 1) {
          monster.setRangeX((short)this.targetX);
          monster.setRangeY((short)this.targetY);
        }
      }
      break;
    }
    case 15:
      this.state = 1;
      // Resolves the target among sprites first, then heroes. The result is cast to Hero, so the
      // id has to name a hero.
      if (this.target == null) {
        this.target = GameData.findSprite(this.spriteId);

        if (this.target == null) {
          this.target = GameData.findHero(this.spriteId);
        }

        if (this.target == null) {
          return;
        }
      }

      ((Hero)this.target).applyEffect(this.flag, this.mode, this.duration);
      break;
    case 16:
      switch (this.step) {
      case 0: {
        // The compared value stays -1 for any mode other than 0 (the unsigned id of the hero in
        // slot flag) or 1 (stat number flag of the target hero).
        int value = -1;

        switch (this.mode) {
        case 0:
          value = GameUtil.toUnsigned((int)GameData.getHeroId(this.flag));
          break;
        case 1:
          if (this.target == null) {
            this.state = 1;
            return;
          }
          value = ((Hero)this.target).getStat((int)this.flag);
          break;
        default:
          break;
        }

        // condition: 0 greater than, 1 equal to, 2 less than
        boolean passed;
        switch (this.condition) {
        case 0:
          passed = value > this.targetX;
          break;
        case 1:
          passed = value == this.targetX;
          break;
        case 2:
          passed = value < this.targetX;
          break;
        default:
          passed = false;
          break;
        }

        // A failed test ends the command and its children never run. A passed test sets step 1,
        // and the children then run in order from the next tick. For example, condition 0 with
        // threshold 50 and a stat of 60 passes.
        if (!passed)
        {
          this.state = 1;
          return;
        }
        this.step = 1;
        return;
      }
      case 1:
        if (runChildSequence()) {
          this.state = 1;
        }
        break;
      default:
        break;
      }
      break;
    case 17:
      // Runs every child in the same tick, in parallel.
      runChildren();
      break;
    case 24:
      GameData.pendingCommand = null;
      break;
    case 26: {
      GameLoop mt = null;

      switch (this.mode) {
      case 0:
        // Mode 0 passes a display time of 4000L and mode 1 passes -1L. Any other mode, or a null
        // loop, finishes without showing anything.
        mt = Menu.showMessage(this.text, 4000L);
        break;
      case 1:
        mt = Menu.showMessage(this.text, -1L);
        break;
      default:
        this.state = 1;
        break;
      }

      if (mt == null) {
        this.state = 1;
      }
      else {
        mt.runLoop();
        this.state = 1;
      }
      break;
    }
    case 27:
      if (runChildSequence()) {
        this.state = 1;
      }
      break;
    case 28:
      this.state = 1;
      // Ends this command, its parent and its grandparent in the same tick. This lets a child stop
      // the sequence it is in and the container above that one.
      this.parent.state = 1;
      this.parent.parent.state = 1;
      break;
    case 29:
      // The sprite becomes visible on the first tick of the glide.
      if (this.step == 0) {
        this.target.visible = true;
        this.step += 1;
      }

      // Both axes step toward the destination by spriteId pixels per tick, and the command
      // finishes when both coordinates match exactly.
      this.target.posX = GameUtil.approach(this.target.posX, this.duration, this.spriteId);
      this.target.posY = GameUtil.approach(this.target.posY, this.length, this.spriteId);

      if ((this.target.posX == this.duration) && (this.target.posY == this.length))
      {
        if (this.mode == 1) {
          this.target.visible = false;
          GameConfig.screenManager.current.removeChildWidget(this.target);
        }
        this.state = 1;
      }
      break;
    case 31:
      if (this.step == 0) {
        // Opens the battle screen with this command as its argument on the first tick only. No
        // branch here marks the command done, so it stays pending until something calls finish().
        GameConfig.screenManager.current.changeScreen(BattleScreen.create(this));
        this.step += 1;
      }
      break;
    case 32:
      switch (this.step) {
      case 0:
        this.target = GameData.stage.findSprite(this.spriteId);
        if (this.target == null) {
          this.state = 1;
        } else {
          // Plans a path from the sprite's current tile to the tile in duration and length. The
          // path is turned into move commands at speed flag.
          byte[] steps = GameData.stage.findPath(this.target.getTileX(), this.target.getTileY(), this.duration, this.length);
          this.children = buildFrameCommands(steps, this.target, (short)this.flag);
        }
        // Returns only when the sprite was missing. A null path leaves children null, which the
        // sequence below treats as already finished.
        if (isDone())
          return;
        this.step = 1;
        break;
      case 1:
        break;
      default:
        this.state = 1;
        return;
      }
      if (!runChildSequence()) {
        return;
      }
      // After the last move, the sprite turns to face the direction in mode.
      this.target.setDirection(this.mode, false);
      this.state = 1;
      break;
    case 34:
      GameData.clearSwitch(this.mode, this.flag);
      this.state = 1;
      break;
    case 35:
      // Adds a hero to the party or removes one, then regroups the followers.
      applyFrameSwitch();
      break;
    case 36:
      // Applies operation mode with operand duration to variable spriteId; the meaning of the
      // operation lies in GameData.
      GameData.applyVariable(this.spriteId, this.mode, this.duration);
      this.state = 1;
      break;
    case 37:
      if (this.step == 0) {
        this.step += 1;

        // Looks up a script stored under the current map's id and key mode, then runs it as this
        // command's only child. If none is found, the command finishes on the first tick.
        Command tempCmd = GameData.findCommand(GameData.stage.mapId, (short)this.mode);
        if (tempCmd == null) {
          this.state = 1;
          return;
        }

        Command[] tempList = new Command[1];
        tempList[0] = tempCmd;
        this.children = tempList;
      }

      if (runChildSequence()) {
        this.state = 1;
      }
      break;
    case 38:
      if (this.step == 0) {
        // Builds a four-step reward scene, run in order: the player plays animation 2 and then
        // returns to frame 1, the variable or item count is changed by duration, a timed message
        // is shown, and the player is reset to visible.
        Item item = GameData.findItem((int)this.spriteId);

        Command[] items = new Command[4];

        items[0] = new Command(10);
        items[0].spriteId = GameData.playerId;
        items[0].duration = 2;
        items[0].mode = 0;
        items[0].length = 1;

        items[1] = new Command(36);
        items[1].spriteId = this.spriteId;
        items[1].mode = 0;
        items[1].duration = this.duration;

        items[2] = new Command(26);
        StringBuffer itemDesc = new StringBuffer();

        // An item id of -1 builds the message from strings 31 and 32 plus the amount. An unknown
        // item id uses string 3 alone, and a known item uses its name between strings 31 and 40.
        if (this.spriteId == -1) {
          itemDesc.append(GameData.strings[31]).append(GameData.strings[32]).append(this.duration);
        }
        else if (item == null) {
          itemDesc.append(GameData.strings[3]);
        } else {
          itemDesc.append(GameData.strings[31]).append(item.name).append(this.duration).append(GameData.strings[40]);
        }

        items[2].text = itemDesc.toString();
        items[2].mode = 0;

        items[3] = new Command(14);
        items[3].spriteId = GameData.playerId;
        items[3].mode = 1;
        items[3].flag = 0;
        items[3].condition = 0;
        items[3].duration = -1;
        items[3].length = -1;

        this.children = items;
        this.step += 1;
      }

      if (runChildSequence()) {
        this.state = 1;
      }
      break;
    case 39:
      if (this.step == 0) {
        // Creates a one-off effect sprite named from spriteId, with mode and flag as the frame and
        // its second argument, and adds it to the current screen.
        this.target = new NamedCommand("r" + this.spriteId);
        this.target.loadSheet();
        this.target.setFrame((int)this.mode, (int)this.flag);

        if ((this.target == null) || (this.target.frame == null)) {
          this.state = 1;
          return;
        }
        GameConfig.screenManager.current.addChildWidget(this.target);
        this.target.visible = true;

        // condition 0 takes duration and length as map coordinates and subtracts the camera cursor
        // to get screen coordinates. This requires a stage. condition 1 uses them as screen
        // coordinates directly.
        if (this.condition == 0) {
          if (GameData.stage == null) {
            this.state = 1;
            return;
          }
          this.target.posX = this.duration - GameData.stage.cursorX;
          this.target.posY = this.length - GameData.stage.cursorY;
        }
        else if (this.condition == 1) {
          this.target.posX = this.duration;
          this.target.posY = this.length;
        }

        this.step += 1;
      } else if (this.target.isFrameFinished()) {
        this.state = 1;
        GameConfig.screenManager.current.removeChildWidget(this.target);
        this.target.spriteSheet = null;
        this.target = null;
      }
      break;
    case 40:
      if (this.step == 0) {
        // With no item ids the shop is skipped.
        if ((pendingIds == null) || (pendingIds.length == 0)) {
          this.state = 1;
          return;
        }
        // Two tabs, buy and sell, with tab images taken from the /c.pak archive. The view's loop
        // runs inside this call, and the command finishes after it returns.
        Page[] pages = new Page[2];
        pages[0] = new ShopScreen(pendingIds);
        pages[1] = new SellPage();
        ResourceLoader pak = ResourceLoader.open("/c.pak");
        Image[] images = new Image[2];
        images[0] = pak.getImage("s0.png");
        images[1] = pak.getImage("s1.png");
        GameLoop view = new TabView(images, pages, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
        TabView.setBackdrop(GameUtil.loadImage("/bg.png"));
        view.runLoop();
        this.state = 1;
        this.step += 1;
        pendingIds = null;
      }
      break;
    case 41:
      this.state = 1;
      if (this.pendingTask != null) {
        // Applies the prepared item once with the stored hero and layer targets, then clears all
        // three references.
        this.pendingTask.apply((Hero)this.target, this.targetLayer, this.targetLayers);
        this.pendingTask = null;
        this.targetLayer = null;
        this.targetLayers = null;
      }
      break;
    case 42:
      applyFlagToSprites();
      break;
    case 43:
      if (this.step == 0) {
        // Reads the flag once at the start. Later ticks reuse the cached 1 or 0, so the branch
        // that was chosen does not change while it runs.
        this.targetX = GameData.isFlagSet(this.spriteId, this.duration) ? 1 : 0;
        this.step += 1;
      }
      if (runBranch(this.targetX == 1)) {
        this.state = 1;
      }
      break;
    case 44:
    case 45:
    case 48:
    case 50:
      this.state = 1;
      break;
    case 46:
      GameConfig.screenManager.current.changeScreen(new TitleScreen());
      this.state = 1;
      break;
    case 47:
      this.state = 1;
      GameConfig.screenManager.reset();
      break;
    case 51:
      this.state = 1;
      GameData.inputLocked = true;
      break;
    case 52:
      this.state = 1;
      GameData.inputLocked = false;
      break;
    case 53:
      // A wait. Each call adds 1 to step until it reaches spriteId, so the command finishes on
      // call spriteId + 1; for example, spriteId 3 ends on the fourth call, and 0 ends on the
      // first.
      if (this.step >= this.spriteId) {
        this.state = 1;
        return;
      }
      this.step += 1;
      break;
    case 54:
      if (this.step == 0) {
        // A condition of 0 or less means no turns.
        if (this.condition <= 0) {
          this.state = 1;
          return;
        }
        this.target = GameData.stage.findSprite((short)this.mode);
        if (this.target == null) {
          this.state = 1;
          return;
        }
        // Four turns for each unit of condition. For example, condition 2 gives 8 quarter-turns.
        this.totalSteps = this.condition << 2;
        this.duration = 0;
      }
      // duration counts down the delay between two turns
      if (this.duration <= 0) {
        // Each turn moves the sprite's facing toward flag through Sprite.turnToward. The delay is
        // then reset from spriteId, so spriteId 3 turns on ticks 1, 5, 9 and so on.
        byte direction = Sprite.turnToward(this.target.direction, this.flag);
        this.target.setSpeed(direction);
        this.target.setDirection(direction, false);
        this.duration = this.spriteId;
        this.step += 1;
      } else {
        this.duration -= 1;
      }
      if (this.step >= this.totalSteps) {
        this.state = 1;
      }
      break;
    case 55:
      this.state = 1;
      // Only stores fade parameters in GameData; the fade itself happens elsewhere, and the
      // command ends at once. The shake opcodes below work the same way.
      GameData.fadeType = this.mode;
      GameData.fadeSpeed = this.flag;
      GameData.fadeTarget = this.targetX;
      break;
    case 56:
      this.state = 1;
      GameData.fadeSpeed = 0;
      break;
    case 57:
      this.state = 1;
      GameData.shakeAmount = this.mode;
      GameData.shakeSpeed = this.flag;
      GameData.shakeDuration = this.condition;
      break;
    case 58:
      this.state = 1;
      GameData.shakeSpeed = 0;
      break;
    case 60:
      if (this.step == 0) {
        this.target = GameData.stage.findSprite((short)this.mode);
        if (this.target == null) {
          this.state = 1;
          return;
        }

        // Saves the sprite's frame index so it can be restored. spriteId is reused as a tick
        // counter and duration as a count of toggles.
        this.targetX = this.target.frameIndex;
        this.step += 1;
        this.spriteId = 0;
        this.duration = 0;
      }
      if (this.duration < this.flag) {
        this.spriteId += 1;
        // Every condition ticks the sprite toggles between hidden (frame -1) and its saved frame.
        // After flag toggles the saved frame is restored. For example, flag 4 and condition 2
        // toggle on ticks 2, 4, 6 and 8 and finish on tick 9.
        if (this.spriteId >= this.condition) {
          this.spriteId = 0;
          if (this.target.frame == null)
            this.target.setFrame(this.targetX, -1);
          else {
            this.target.setFrame(-1, -1);
          }
          this.duration += 1;
        }
      } else {
        this.target.setFrame(this.targetX, -1);
        this.state = 1;
      }
      break;
    case 61:
      if (GameData.stage != null) {
        // Loads the map file in text with the music in label and map id targetX. Without a stage
        // the command only finishes.
        GameData.stage.loadMap(this.text);
        GameData.stage.setMusic(this.label);
        GameData.stage.setMapId(this.targetX);
      }
      this.state = 1;
      break;
    case 62:
      Menu.createPopup(this.text).runLoop();
      this.state = 1;
      break;
    case 63:
      this.state = 1;
      // Sets the global flag from targetX, where read() stored 1 for true and 0 for false.
      GameData.flagEnabled = this.targetX == 1;
      break;
    default:
      break;
    }
  }

  private void runChildren()
  {
    boolean doneAll;
    switch (this.step) {
    // Every child runs on each tick, and children that have finished return at once from
    // execute(). The command ends on the tick when all of them report done. An empty list finishes
    // at once.
    case 0:
      if ((this.children == null) || (this.children.length == 0)) {
        this.state = 1;
        return;
      }

      for (int k = 0; k < this.children.length; k++) {
        this.children[k].execute();
      }
      doneAll = true;

      for (int k = 0; k < this.children.length; k++) {
        if (this.children[k].isDone() == false) {
          doneAll = false;
          break;
        }
      }
      if (doneAll) {
        this.state = 1;
        this.step += 1;
      }

      break;
    default:
      break;
    }
  }

  /**
   * Parses one command, and for container opcodes its children, from the stream. The width of a
   * child count depends on the opcode: a byte for 2, a short for 3, 10, 17, 18 and readChildren,
   * an int for 4, and an unsigned byte for 25. An unknown opcode or any exception returns null,
   * and the stream is then left part-way through the command.
   */
  public static Command read(DataInputStream dis, Command parent)
  {
    if (dis == null) {
      return null;
    }

    Command cmd = null;
    try
    {
      byte opcode = dis.readByte();
      switch (opcode) {
      case 1: {
        String text = dis.readUTF();
        String label = dis.readUTF();
        byte mode = dis.readByte();
        byte speed = dis.readByte();
        byte condition = dis.readByte();

        cmd = new Command(1);
        cmd.text = text;
        cmd.label = label;
        cmd.mode = mode;
        cmd.flag = speed;
        cmd.condition = condition;
        break;
      }
      case 2: {
        Command branch = new Command(2);
        byte branchCount = dis.readByte();
        Command[] branch2 = null;
        if (branchCount > 0) {
          branch2 = new Command[branchCount];
          for (int i = 0; i < branchCount; i++) {
            // Children get this command as their parent while they are being parsed. The parent of
            // the top command is set at the end of read().
            branch2[i] = read(dis, branch);
          }
        }
        branch.children = branch2;
        cmd = branch;
        break;
      }
      case 3: {
        Command wait = new Command(3);
        wait.text = dis.readUTF();
        short waitCount = dis.readShort();
        if (waitCount > 0) {
          wait.children = new Command[waitCount];
          for (int i = 0; i < waitCount; i++) {
            wait.children[i] = read(dis, wait);
          }
        }

        cmd = wait;
        break;
      }
      case 4: {
        Command seq = new Command(4);
        int total = dis.readInt();
        if (total > 0) {
          seq.children = new Command[total];
          for (int i = 0; i < total; i++) {
            seq.children[i] = read(dis, seq);
          }
        }

        cmd = seq;
        break;
      }
      case 5:
        cmd = createSpriteCommand(dis.readShort(), dis.readByte(), dis.readShort(), dis.readByte(), dis.readShort());
        break;
      case 6: {
        byte check = dis.readByte();
        byte speed = dis.readByte();
        cmd = new Command(6);
        cmd.mode = check;
        cmd.flag = speed;
        break;
      }
      case 7: {
        byte check = dis.readByte();
        // This unsigned byte becomes spriteId, which case 7 passes to moveTowards as the camera
        // speed.
        int mapNum = GameUtil.toUnsigned((int)dis.readByte());
        int targetX = dis.readInt();
        int targetY = dis.readInt();
        short duration = dis.readShort();
        byte subType = dis.readByte();

        cmd = new Command(7);
        cmd.mode = check;
        cmd.spriteId = (short)mapNum;
        cmd.targetX = targetX;
        cmd.targetY = targetY;
        cmd.duration = duration;
        cmd.flag = subType;
        break;
      }
      case 8: {
        byte check = dis.readByte();
        cmd = new Command(8);
        cmd.mode = check;
        break;
      }
      case 9: {
        byte check = dis.readByte();
        short mapId = dis.readShort();
        short duration = dis.readShort();
        cmd = new Command(9);
        cmd.mode = check;
        cmd.spriteId = mapId;
        cmd.duration = duration;
        break;
      }
      case 10: {
        short spriteId = dis.readShort();
        short duration = dis.readShort();
        byte subType = dis.readByte();
        short length = dis.readShort();
        boolean waitForRepeatFlag = dis.readBoolean();
        boolean clearOnFinishFlag = dis.readBoolean();
        short childCount = dis.readShort();

        cmd = new Command(10);
        cmd.spriteId = spriteId;
        cmd.duration = duration;
        cmd.mode = subType;
        cmd.length = length;
        // The two booleans become the int slots that case 10 tests: targetX activates the frame,
        // and targetY keeps the last animation when it ends.
        cmd.targetX = (waitForRepeatFlag ? 1 : 0);
        cmd.targetY = (clearOnFinishFlag ? 1 : 0);

        if (childCount > 0) {
          cmd.children = new Command[childCount];
          for (int i = 0; i < childCount; i++) {
            cmd.children[i] = read(dis, cmd);
          }
        }
        break;
      }
      case 12: {
        byte index = dis.readByte();
        byte value = dis.readByte();
        cmd = new Command(12);
        cmd.mode = index;
        cmd.flag = value;
        break;
      }
      case 14: {
        short spriteId = dis.readShort();
        byte mode = dis.readByte();
        short x = dis.readShort();
        short y = dis.readShort();
        byte flag = dis.readByte();
        byte spriteType = dis.readByte();
        short monsterX = 0;
        short monsterY = 0;
        // The two range shorts are present in the stream only when the type byte is 1, so the
        // layout read here depends on that byte.
        if (spriteType == 1) {
          monsterX = dis.readShort();
          monsterY = dis.readShort();
        }
        String spriteName = dis.readUTF();

        cmd = new Command(14);
        cmd.spriteId = spriteId;
        cmd.mode = mode;
        cmd.duration = x;
        cmd.length = y;
        cmd.flag = flag;
        cmd.condition = spriteType;
        cmd.text = spriteName;

        if (spriteType == 1) {
          cmd.targetX = monsterX;
          cmd.targetY = monsterY;
        }
        break;
      }
      case 15: {
        short spriteId = dis.readShort();
        byte spriteType = dis.readByte();
        short extra = dis.readShort();
        byte subType = dis.readByte();
        cmd = new Command(15);
        cmd.spriteId = spriteId;
        cmd.mode = spriteType;
        cmd.duration = extra;
        cmd.flag = subType;
        break;
      }
      case 16: {
        Command test = new Command(16);
        byte mode = dis.readByte();
        test.mode = mode;
        if (mode == 0) {
          test.flag = dis.readByte();
        } else if (mode == 1) {
          test.spriteId = dis.readShort();
          // For stat tests, the target sprite is resolved while the script is being parsed, not
          // when it runs.
          test.target = GameData.findSprite(test.spriteId);
          test.flag = dis.readByte();
        }
        test.condition = dis.readByte();
        test.targetX = dis.readShort();
        test.children = readChildren(dis, test);
        cmd = test;
        break;
      }
      case 17: {
        Command container = new Command(17);
        short containerChildCount = dis.readShort();
        // Unlike the other containers, a count of zero here gives an empty array instead of null;
        // both end the command at once.
        if (containerChildCount >= 0) {
          container.children = new Command[containerChildCount];
          for (int i = 0; i < containerChildCount; i++) {
            container.children[i] = read(dis, container);
          }
        }

        cmd = container;
        break;
      }
      case 18: {
        Command parallel = new Command(18);
        short parallelChildCount = dis.readShort();
        if (parallelChildCount >= 0) {
          parallel.children = new Command[parallelChildCount];
          for (int i = 0; i < parallelChildCount; i++) {
            parallel.children[i] = read(dis, parallel);
          }
        }

        cmd = parallel;
        break;
      }
      case 19: {
        Command yes = new Command(19);
        yes.children = readChildren(dis, yes);
        cmd = yes;
        break;
      }
      case 20: {
        Command no = new Command(20);
        no.children = readChildren(dis, no);
        cmd = no;
        break;
      }
      case 24:
        cmd = new Command(24);
        break;
      case 25: {
        Command group = new Command(25);
        group.mode = dis.readByte();
        int groupCount = GameUtil.toUnsigned((int)dis.readByte());
        if (groupCount > 0) {
          group.children = new Command[groupCount];
          for (int i = 0; i < groupCount; i++) {
            group.children[i] = read(dis, group);
          }
        }

        cmd = group;
        break;
      }
      case 26: {
        String text = dis.readUTF();
        byte mode = dis.readByte();
        cmd = new Command(26);
        cmd.text = text;
        cmd.mode = mode;
        break;
      }
      case 27: {
        Command parallel = new Command(27);
        parallel.children = readChildren(dis, parallel);
        cmd = parallel;
        break;
      }
      case 28:
        cmd = new Command(28);
        break;
      case 31: {
        Command msg = new Command(31);
        short npcType = dis.readShort();
        short npcId = dis.readShort();
        short messageCount = dis.readShort();
        byte align = dis.readByte();
        byte lines = dis.readByte();
        byte speed = dis.readByte();
        int count = dis.readByte();
        msg.spriteId = npcType;
        msg.duration = npcId;
        msg.length = messageCount;
        msg.mode = align;
        msg.flag = lines;
        msg.condition = speed;
        msg.subType = (short)count;
        msg.children = readChildren(dis, msg);
        cmd = msg;
        break;
      }
      case 32: {
        Command path = new Command(32);
        short pathSpriteId = dis.readShort();
        short pathTargetX = dis.readShort();
        short pathTargetY = dis.readShort();
        byte force = dis.readByte();
        byte moveType = dis.readByte();
        path.spriteId = pathSpriteId;
        path.duration = pathTargetX;
        path.length = pathTargetY;
        path.mode = force;
        path.flag = moveType;
        cmd = path;
        break;
      }
      case 34: {
        byte idx = dis.readByte();
        byte val = dis.readByte();
        cmd = new Command(34);
        cmd.mode = idx;
        cmd.flag = val;
        break;
      }
      case 35: {
        byte idx = dis.readByte();
        byte mode = dis.readByte();
        cmd = new Command(35);
        cmd.mode = idx;
        cmd.flag = mode;
        break;
      }
      case 36: {
        short varId = dis.readShort();
        byte varOp = dis.readByte();
        short varVal = dis.readShort();
        cmd = new Command(36);
        cmd.spriteId = varId;
        cmd.mode = varOp;
        cmd.duration = varVal;
        break;
      }
      case 37: {
        byte localTemplateId = dis.readByte();
        cmd = new Command(37);
        cmd.mode = localTemplateId;
        break;
      }
      case 38: {
        short itemId = dis.readShort();
        short amount = dis.readShort();
        cmd = new Command(38);
        cmd.spriteId = itemId;
        cmd.duration = amount;
        break;
      }
      case 39: {
        short templateId = dis.readShort();
        byte eventId = dis.readByte();
        byte spriteType = dis.readByte();
        short duration = dis.readShort();
        short speed = dis.readShort();
        byte animId = dis.readByte();
        cmd = new Command(39);
        cmd.spriteId = templateId;
        cmd.mode = eventId;
        cmd.flag = spriteType;
        cmd.duration = duration;
        cmd.length = speed;
        cmd.condition = animId;
        break;
      }
      case 40: {
        Command list = new Command(40);
        short idCount = dis.readShort();
        if (idCount > 0) {
          list.pendingIds = new int[idCount];
          for (int i = 0; i < idCount; i++) {
            // Each id is read as a signed short and widened to int.
            list.pendingIds[i] = dis.readShort();
          }
        }
        cmd = list;
        break;
      }
      case 42: {
        // The boolean is stored as byte 1 or 0 in mode, which applyFlagToSprites compares with 1.
        byte showFlag = (byte)(dis.readBoolean() ? 1 : 0);
        cmd = new Command(42);
        cmd.mode = showFlag;
        break;
      }
      case 43: {
        short flagA = dis.readShort();
        short flagB = dis.readShort();
        Command check = new Command(43);
        check.spriteId = flagA;
        check.duration = flagB;
        check.children = readChildren(dis, check);
        cmd = check;
        break;
      }
      case 44:
        cmd = new Command(44);
        break;
      case 45:
        cmd = new Command(45);
        break;
      case 46:
        cmd = new Command(46);
        break;
      case 47:
        cmd = new Command(47);
        break;
      case 48: {
        short playerId = dis.readShort();
        String displayName = dis.readUTF();
        String subTitle = dis.readUTF();
        cmd = new Command(48);
        cmd.spriteId = playerId;
        cmd.text = displayName;
        cmd.label = subTitle;
        break;
      }
      case 50:
        cmd = new Command(50);
        break;
      case 51:
        cmd = new Command(51);
        break;
      case 52:
        cmd = new Command(52);
        break;
      case 53: {
        short waitFrames = dis.readShort();
        cmd = new Command(53);
        cmd.spriteId = waitFrames;
        break;
      }
      case 54: {
        byte targetHeroId = dis.readByte();
        byte direction = dis.readByte();
        byte turns = dis.readByte();
        int speed = dis.readByte();
        cmd = new Command(54);
        cmd.mode = targetHeroId;
        cmd.flag = direction;
        cmd.condition = turns;
        cmd.spriteId = (short)speed;
        break;
      }
      case 55: {
        byte fadeType = dis.readByte();
        byte fadeDir = dis.readByte();
        int fadeValue = dis.readInt();
        cmd = new Command(55);
        cmd.mode = fadeType;
        cmd.flag = fadeDir;
        cmd.targetX = fadeValue;
        break;
      }
      case 56:
        cmd = new Command(56);
        break;
      case 57: {
        byte shakeAmt = dis.readByte();
        byte shakeDir = dis.readByte();
        byte shakeDur = dis.readByte();
        cmd = new Command(57);
        cmd.mode = shakeAmt;
        cmd.flag = shakeDir;
        cmd.condition = shakeDur;
        break;
      }
      case 58:
        cmd = new Command(58);
        break;
      case 60: {
        byte targetHeroId = dis.readByte();
        byte totalFrames = dis.readByte();
        byte delayFrames = dis.readByte();
        cmd = new Command(60);
        cmd.mode = targetHeroId;
        cmd.flag = totalFrames;
        cmd.condition = delayFrames;
        break;
      }
      case 61: {
        String mapFile = dis.readUTF();
        String tableFile = dis.readUTF();
        int spawnIndex = dis.readInt();
        cmd = new Command(61);
        cmd.text = mapFile;
        cmd.label = tableFile;
        cmd.targetX = spawnIndex;
        break;
      }
      case 62: {
        String message = dis.readUTF();
        cmd = new Command(62);
        cmd.text = message;
        break;
      }
      case 63: {
        byte index = dis.readByte();
        int flag = dis.readBoolean() ? 1 : 0;
        cmd = new Command(63);
        cmd.mode = index;
        cmd.targetX = flag;
        break;
      }
      default:
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    // Reached only on success, so the parent is never set on a null result.
    cmd.parent = parent;
    return cmd;
  }

  /**
   * Picks the child with opcode 19 for true or the one with 20 for false and runs one tick of it,
   * reporting whether it is done. A list that does not have exactly two children, or has no
   * matching child, counts as finished.
   */
  private boolean runBranch(boolean truthy) {
    if ((this.children == null) || (this.children.length != 2)) {
      return true;
    }
    for (int i = 0; i < this.children.length; i++) {
      if ((this.children[i].opcode == 19) && (truthy)) {
        this.children[i].execute();
        return this.children[i].isDone();
      }
      if ((this.children[i].opcode == 20) && (!truthy)) {
        this.children[i].execute();
        return this.children[i].isDone();
      }
    }
    return true;
  }

  private void applyFlagToSprites() {
    this.state = 1;

    // mode 1 shows the followers and places every hero after the leader on the leader's exact
    // pixel position and facing. Any other value only hides them.
    GameData.followersShown = (this.mode == 1);
    if (GameData.followersShown)
      for (int i = 1; i < GameData.heroes.length; i++) {
        GameData.heroes[i].posX = GameData.heroes[0].posX;
        GameData.heroes[i].posY = GameData.heroes[0].posY;
        GameData.heroes[i].setDirection(GameData.heroes[0].direction, false);
      }
  }

  /**
   * Wraps a deferred item use as opcode 41, so that it runs in order inside a sequence.
   */
  public static Command createLayerOp(Item convertTarget, Hero convertSource, Hero layerTarget, Hero[] otherTargets)
  {
    Command cmd = new Command(41);
    cmd.pendingTask = convertTarget;
    cmd.target = convertSource;
    cmd.targetLayer = layerTarget;
    cmd.targetLayers = otherTargets;
    return cmd;
  }

  /**
   * Builds a one-shot effect (opcode 39) at screen coordinates (condition 1). type and mode become
   * its X and Y, and flag becomes the second frame argument.
   */
  public static Command createEffectCommand(int spriteId, short type, short mode, int flag) {
    Command cmd = new Command(39);
    cmd.spriteId = (short)spriteId;
    cmd.mode = 0;
    cmd.flag = (byte)flag;
    cmd.duration = type;
    cmd.length = mode;
    cmd.condition = 1;
    return cmd;
  }

  private void applyFrameSwitch() {
    this.state = 1;
    Hero toggleHero = GameData.findHero((short)this.mode);
    if (toggleHero == null) {
      return;
    }
    // flag 0 adds the hero and flag 1 removes it. Any other value does neither and skips the
    // regrouping.
    switch (this.flag) {
    case 0:
      GameData.addHero(toggleHero);
      break;
    case 1:
      GameData.removeHero(toggleHero);
      break;
    default:
      return;
    }

    // Followers are snapped to the leader's tile, aligned to 16 pixels, so the party starts its
    // walk from a shared grid point.
    for (int i = 1; i < GameData.heroes.length; i++) {
      GameData.heroes[i].posX = (GameData.heroes[0].getTileX() << 4);
      GameData.heroes[i].posY = (GameData.heroes[0].getTileY() << 4);
      GameData.heroes[i].setDirection(GameData.heroes[0].direction, false);
    }
  }

  /**
   * Builds an opcode 28 under the given parent; when it runs, it ends that parent and the parent's
   * own parent.
   */
  public static Command createChained(Command parent)
  {
    Command cmd = new Command(28);
    cmd.parent = parent;
    return cmd;
  }

  public static Command createTextCommand(String text, byte mode)
  {
    // Stores mode 0, so case 26 shows the message with the timed 4000L display.
    Command cmd = new Command(26);
    cmd.text = text;
    cmd.mode = 0;
    return cmd;
  }

  public static Command createGroupArray(Command[][] groups)
  {
    // Each inner array becomes an opcode 18 sequence, and the outer opcode 17 runs those sequences
    // side by side. The commands in a group run in order while the groups run in parallel. A null
    // argument leaves no children, which finishes at once.
    Command cmd = new Command(17);
    if (groups != null) {
      cmd.children = new Command[groups.length];
      for (int i = 0; i < groups.length; i++) {
        Command seq = new Command(18);
        seq.children = groups[i];
        cmd.children[i] = seq;
      }
    }
    return cmd;
  }

  public static Command createStatCheck(Hero sourceA, byte currentIndex, byte count, int cursor, Command[] commands)
  {
    // Tests the target hero's stat 2 against cursor using comparison count (0 greater, 1 equal, 2
    // less). There are no children, so a passed test finishes on the next tick.
    Command cmd = new Command(16);
    cmd.target = sourceA;
    cmd.mode = 1;
    cmd.flag = 2;
    cmd.condition = count;
    cmd.targetX = cursor;
    cmd.children = null;
    return cmd;
  }

  public static Command createSequence(Command[] children)
  {
    Command cmd = new Command(27);
    cmd.children = children;
    // Linking each child's parent lets an opcode 28 child end this sequence and its container.
    // children itself must not be null.
    for (int i = 0; i < children.length; i++) {
      if (children[i] != null) {
        children[i].parent = cmd;
      }
    }
    return cmd;
  }

  public static Command createSpriteOp(Sprite source, byte down, short left, byte right)
  {
    // The target is fixed in advance, so case 15 skips its id lookup and applies effect right with
    // arguments down and left.
    Command cmd = new Command(15);
    cmd.target = source;
    cmd.mode = down;
    cmd.duration = left;
    cmd.flag = right;
    return cmd;
  }

  private void selectChildByName()
  {
    if (this.step == 0) {
      if ((this.children == null) || (this.children.length <= 0)) {
        this.state = 1;
        return;
      }

      // The menu lists the text of each child as its choices.
      String[] names = new String[this.children.length];
      for (int i = 0; i < this.children.length; i++) {
        names[i] = this.children[i].text;
      }

      Menu menu = Menu.create(names, (byte)0, (byte)4, false);
      menu.runLoop();

      int index = menu.getSelectedIndex();

      if ((this.children != null) && (this.children.length > 0)) {
        // The chosen child's own children replace this command's list, so the selection happens
        // once. An index outside the list leaves no children, and the command then ends.
        if ((index >= 0) && (index < this.children.length))
          this.children = this.children[index].children;
        else {
          this.children = null;
        }
      }

      this.step += 1;
    }

    // The chosen branch starts running in the same tick as the menu.
    if (runChildSequence()) {
      this.state = 1;
      this.step += 1;
    }
  }

  public static Command createSpriteOpWithFlag(Sprite source, int left, int down, int right, Command[] commands, boolean wait)
  {
    // Builds an opcode 10 animation on a given sprite: frame left with mode down, then idle frame
    // right when it ends. wait sets the activate slot.
    Command cmd = new Command(10);
    cmd.target = source;
    cmd.duration = (short)left;
    cmd.mode = (byte)down;
    cmd.length = (short)right;
    cmd.children = null;
    cmd.targetX = (wait ? 1 : 0);
    return cmd;
  }

  public final boolean isDone()
  {
    return this.state == 1;
  }

  public final void finish()
  {
    this.state = 1;
  }

  private boolean runChildSequence()
  {
    // A missing or empty list, or an index past the end, counts as finished.
    if ((this.children == null) || (this.children.length == 0) || (this.childIndex >= this.children.length))
    {
      return true;
    }

    Command cmd = this.children[this.childIndex];
    // A null child, for example one that read() failed to parse, is skipped but still uses up a
    // tick.
    if (cmd == null) {
      this.childIndex += 1;
      return false;
    }

    cmd.execute();

    // Moves to the next child only after the current one is done. The next child starts on the
    // following call, so a sequence of n instant children takes n ticks.
    if (cmd.isDone()) {
      this.childIndex += 1;
      if (this.childIndex >= this.children.length) {
        return true;
      }
    }

    return false;
  }

  private static Command[] readChildren(DataInputStream dis, Command parent) {
    try {
      short count = dis.readShort();
      // A count of zero or less gives null, which the running code treats as "nothing to run".
      if (count <= 0) {
        return null;
      }

      Command[] children = new Command[count];
      for (int i = 0; i < count; i++) {
        children[i] = read(dis, parent);
      }

      return children;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static Command[] buildFrameCommands(byte[] frames, Sprite sprite, short speed)
  {
    if ((frames == null) || (frames.length == 0) || (sprite == null)) {
      return null;
    }

    Vector commands = new Vector();

    Command last = null;

    // Turns a path of direction bytes into moves, merging runs of the same direction. For example,
    // [2,2,2,4] becomes a move of 3 tiles in direction 2 followed by 1 tile in direction 4.
    for (int i = 0; i < frames.length; i++) {
      byte currentFrame = frames[i];
      short length = 1;

      // merge consecutive equal steps into one move
      while (i + 1 < frames.length) {
        if (currentFrame != frames[(i + 1)]) break;
        length = (short)(length + 1);
        i++;
      }

      // The direction byte serves both as the step direction and as the facing, and each move
      // targets the sprite by its typeId, which case 5 later looks up on the stage.
      last = createSpriteCommand(sprite.typeId, currentFrame, length, currentFrame, speed);

      commands.addElement(last);
    }

    if (commands.isEmpty()) {
      return null;
    }
    Command[] result = new Command[commands.size()];
    commands.copyInto(result);
    return result;
  }
}
