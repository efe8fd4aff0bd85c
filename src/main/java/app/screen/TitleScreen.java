/*
 * Title menu screen. update resets global game data and loads the title assets. paint draws the
 * background, a four-slot window over eight menu frames from a sprite sheet, blinking scroll
 * arrows, clouds and the shared overlay stack. onKey first handles the full-screen help mode, then
 * passes keys to the top overlay if one is open, and otherwise moves the selection or activates
 * the selected entry. Entries start a new game, push load, options, help or about tab views onto
 * the shared stack, or show a confirm menu that quits and issues a platform request.
 * onWidgetRemoved takes closed overlays off the stack.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.game.sprite.GameData;
import app.ui.Component;
import app.ui.Menu;
import app.ui.OptionsMenu;
import app.ui.Page;
import app.ui.SaveSlotPanel;
import app.ui.ScrollText;
import app.ui.TabView;
import engine.util.GameUtil;
import engine.util.ResourceLoader;
import engine.util.TextRenderer;
import item.Item;
import main.GameConfig;
import main.MainMIDlet;
import main.ScreenManager;

public final class TitleScreen extends BaseScreen implements ScreenManager {
 private Image background;
 private Image spriteSheet;
  private Image cursorImage;
  private Image cloudImage;
  /**
   * X positions of the repeating cloud tiles along the bottom edge.
   */
  private int[] cloudX;
  /**
   * Width of one menu frame, which is one eighth of the sprite sheet's width.
   */
  private int frameWidth;
  private int frameHeight;
  /**
   * Vertical centre of the menu row, at three quarters of the screen height.
   */
  private int groundY;
  /**
   * Index of the leftmost of the four visible entries, kept within 0..4 by the key handlers.
   */
  private int firstVisibleItem;
    /**
     * Selected entry, kept within 0..7.
     */
    private int selectedItem;
   /**
    * Time in milliseconds at which the arrows next shift.
    */
   private long nextScrollTime;
    /**
     * Offset of the arrows from the screen edges.
     */
    private int scrollX;
     /**
      * Kept so onWidgetRemoved can tell when the load view closes.
      */
     private TabView loadingScreen;
     private TabView infoScreen;
   /**
    * While true, paint and onKey handle only the full-screen help text.
    */
   private boolean inHelp;
     /**
      * Only resets fields; images are loaded later by update.
      */
     public TitleScreen() {
     super((byte) 1);
        this.background = null;
        this.spriteSheet = null;
        this.cursorImage = null;
        this.cloudImage = null;
        this.cloudX = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.groundY = 0;
        this.firstVisibleItem = 0;
        this.selectedItem = 0;
        this.nextScrollTime = 0L;
        this.scrollX = 0;
        this.loadingScreen = null;
        this.infoScreen = null;
        this.inHelp = false;
    }
  //加载首页数据
 public final void update() {
	 //初始化item
	 GameData.inventorySlots=new Item[255]; 
    // Fresh 255-entry item and count arrays and a 256-byte map array replace any earlier game's
    // data, and the counter and cache are cleared.
    GameData.slotCounts=new int[255]; 
     GameData.mapData=new byte[256];
     GameData.counter=0;
     GameData.cache.clear();
      // Any running stage is released, reset and dropped before the title loads.
      if ( GameData.stage != null ) {
       GameData.stage.release();
          GameData.stage.reset();
          GameData.stage = null;
      }
      GameData.currentScene = null;
      // Title images come from a pak archive; the sprite sheet comes from a separate resource.
      final ResourceLoader l = ResourceLoader.open("/mm.pak");
    this.background = l.getImage("title.png");
    this.cursorImage = l.getImage("tp.png");
    this.cloudImage = l.getImage("m.png");
     this.spriteSheet = GameUtil.loadImage("/tt.png");
     // Two extra tiles keep the row covered while it scrolls. For example, width 240 and a
     // 64-pixel cloud give 240/64 + 2 = 5 tiles at x = 0, 64, 128, 192 and 256.
     this.cloudX = new int[GameConfig.SCREEN_WIDTH / this.cloudImage.getWidth() + 2];
     for (int i = 0; i < this.cloudX.length; ++i ) {
         this.cloudX[i] = i * this.cloudImage.getWidth();
     }
    // The sheet holds eight frames side by side. If it failed to load, the frame size stays 0.
    if (this.spriteSheet != null) {
        this.frameWidth = this.spriteSheet.getWidth() / 8;
     this.frameHeight = this.spriteSheet.getHeight();
     }
     this.groundY = GameConfig.SCREEN_HEIGHT * 3 / 4;
     // The arrows start one arrow width in from the edges.
     this.scrollX = GameData.arrowImage.getWidth();
    GameData.playMusic(3, -1);
 }
  /**
   * Besides emptying the shared stack, this drops the title images and the tab backdrop, then asks
   * for garbage collection.
   */
  public final void clearStack() {
     super.clearStack();
     background = null;
     cursorImage = null;
     spriteSheet = null;
     TabView.setBackdrop((Image)null);
     System.gc();
   }
    public final void paint(Graphics g) {
        clearScreen(g);
        // Help mode draws only the centred help text and the two softkey icons, and returns before
        // the overlays are painted.
        if (this.inHelp) {
         g.setColor(0);
         g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
          TextRenderer.drawText(g, 0, GameData.getText(72), GameConfig.CENTER_X, GameConfig.CENTER_Y - GameUtil.lineHeight / 2,Graphics.TOP|Graphics.HCENTER);
         g.drawImage(GameData.okIcon, 0, GameConfig.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(GameData.backIcon, GameConfig.SCREEN_WIDTH,  GameConfig.SCREEN_HEIGHT, Graphics.RIGHT |Graphics.BOTTOM);
         return;
        }
      // Without a background, as before update or after clearStack, the menu is skipped but
      // overlays still paint.
      if (g != null && this.background != null) {
         g.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
         int srcX;
         int dstX;
         // Slot i shows frame (i + firstVisibleItem) % 8 at x = W*(i+1)/5. For example,
         // firstVisibleItem 2 and i 1 show frame 3 at x = 240*2/5 = 96.
         for (int i = srcX = dstX = 0; i < 4; ++i ) {
           srcX = (i + this.firstVisibleItem) % 8 * this.frameWidth;
          dstX = GameConfig.SCREEN_WIDTH * (i + 1) / 5;
             // The cursor image is drawn first, so the selected frame appears on top of it.
             if (i + this.firstVisibleItem == this.selectedItem) {
                g.drawImage(this.cursorImage, dstX, this.groundY, Graphics.HCENTER|Graphics.VCENTER);
            }
            g.drawRegion(this.spriteSheet, srcX, 0, this.frameWidth, this.frameHeight, 0, dstX, this.groundY, Graphics.HCENTER|Graphics.VCENTER);
        }
         // Each 500 ms the offset alternates; for a 16-pixel arrow, 16 becomes 8, then 0, then 8
         // again.
         if (this.nextScrollTime < System.currentTimeMillis()) {
             //箭头来回移动半个宽度
             this.scrollX = (this.scrollX + GameData.arrowImage.getWidth() / 2) % GameData.arrowImage.getWidth();
            this.nextScrollTime = System.currentTimeMillis() + 500L;
         }
         // The left arrow means entries are hidden to the left (first > 0); the right arrow means
         // first + 4 < 8.
         final boolean[] isActive = { this.firstVisibleItem > 0, this.firstVisibleItem + 4 < 8 };
        if (isActive[0]) {
          //左边还有选项时画左箭头
          GameUtil.drawRegion(g, GameData.arrowImage, 0, 0, GameData.arrowImage.getWidth(), GameData.arrowImage.getHeight(), 0, this.scrollX, this.groundY, Graphics.VCENTER | Graphics.LEFT);

         }
         if (isActive[1]) {
             //右边还有选项时画右箭头
             GameUtil.drawRegion(g, GameData.arrowImage, 0, 0, GameData.arrowImage.getWidth(), GameData.arrowImage.getHeight(), 2,GameConfig.SCREEN_WIDTH - this.scrollX, this.groundY, Graphics.VCENTER | Graphics.RIGHT);
         }
         // Clouds are bottom-anchored and drawn after the menu, so they overlap it.
         for (int i = 0; i < this.cloudX.length; ++i ) {
            g.drawImage(this.cloudImage, this.cloudX[i], GameConfig.SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        }
         g.setColor(16777215);
         g.drawString( "© 2008 Bluesea Interactive", GameConfig.CENTER_X, GameConfig.SCREEN_HEIGHT -GameUtil.lineHeight , Graphics.BOTTOM | Graphics.HCENTER);
         g.drawString("© 2008 晨光工坊", GameConfig.CENTER_X,GameConfig.SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Overlays are painted last, above the whole title.
        super.paintStack(g);
   }
     public final void onKey(final int keyCode, final int n2) {
         //inHelp状态下的按键事件
        if (this.inHelp) {
         // In help mode, key code -6 quits the application, -7 leaves help, and every other key is
         // ignored.
         if (keyCode == -6) {
             GameConfig.screenManager.quit();
           return;
        }
         if (keyCode == -7) {
             this.inHelp = false;
         }
         return;
     }
       //点击菜单事件引起的背景移动
        BaseScreen.updateStack();
        for (int i = 0; i < this.cloudX.length; ++i ) {
          final int[] cloudX = this.cloudX;
           --cloudX[i];
            if (this.cloudX[i] < -this.cloudImage.getWidth()) {
              this.cloudX[i] = this.cloudX[(i - 1 + this.cloudX.length) % this.cloudX.length] + this.cloudImage.getWidth();
           }
        }
       //如果store中有component
       if ( !BaseScreen.isStackEmpty() ) {
          final Component wi = BaseScreen.peekWidget();
          wi.onKey(keyCode, n2);
          return;
       }
     switch (keyCode) {
        // Key -6 or key 53 (keypad 5) activates the selected entry.
        case -6:case 53:{
              switch (this.selectedItem) {
                 case 0: {
                   // Starting a new game only stores the next screen; whatever reads getNextScreen
                   // performs the switch.
                   GameData.resetGame();
                  this.changeScreen(new GameScreen());
                   return;
                }
                 case 1:{
                  // Save data is loaded before the panel is built. The view is remembered so that
                  // closing it clears saveSlots.
                  SaveSlotPanel.loadSaves();
                  final Page[] pages = { new SaveSlotPanel((byte)1) };
                   final Image[] images = { ResourceLoader.open("/c.pak").getImage("load.png") };
                   this.loadingScreen = new TabView(images, pages, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
                     TabView.setBackdrop(GameUtil.loadImage("/bg.png"));
                  this.loadingScreen.setListener(this);
                   BaseScreen.pushWidget(this.loadingScreen);
                     return;
                 }
                 case 2:{
                     // Picking index 1 whose text matches the second entry quits the application,
                     // then issues a platform request with the Brand and Term application
                     // properties appended. Failures are printed and ignored.
                     final Menu menucmp = Menu.create(new String[] { "返回", "下载轩辕剑第一章" }, (byte)0, (byte)1, true);
                   if (menucmp.runLoop() == 1) {
                       final String text = menucmp.getSelection();
                     if (text.equals("下载轩辕剑第一章")) {
                        GameConfig.screenManager.quit();
                       	try {
                       		final String appProperty = ((MIDlet)MainMIDlet.midlet).getAppProperty("Brand");
                       		final String term = ((MIDlet)MainMIDlet.midlet).getAppProperty("Term");
                          	((MIDlet)MainMIDlet.midlet).platformRequest("http://csg13.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2008090900009&chargeMethod=S&feeType=F&brand=" + appProperty + "&series="+term);
                           return;
                       } 
                       catch (Exception result) {
                          result.printStackTrace();
                           return;
                      }
                    }
                }
                 return;
             }
             case 3: {
                 // Same confirm pattern without the properties: a match quits and then issues a
                 // fixed platform request.
                 final Menu menucmp = Menu.create(new String[] { "返回", "访问QQ游戏中心" }, (byte)0, (byte)1, true);
               if (menucmp.runLoop() == 1) {
                  final String text = menucmp.getSelection();
                if (text.equals("访问QQ游戏中心")) {
                        GameConfig.screenManager.quit();
                   try {
                          ((MIDlet)MainMIDlet.midlet).platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4"); 
                     }
                   catch (Exception result) {
                        result.printStackTrace();
                       return;
                    }
                }
               }
                 return;
            }
             case 4: {
                 // Options open in a tab view on the shared backdrop, with this screen as the
                 // listener.
                 final Page[] pages = { new OptionsMenu() };
                  Image[] images = { ResourceLoader.open("/c.pak").getImage("set.png") };
                   Component wi = new TabView(images, pages, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
               TabView.setBackdrop(GameUtil.loadImage("/bg.png"));
                  wi.setListener(this);
                   BaseScreen.pushWidget(wi);
                   return;
            }
             case 5: {
               // Help lines are read from a data file into a scrolling page. infoScreen is shared
               // with the about view.
               final String[] content = GameUtil.readLines("/help.dat");
               final Page[] pages = { new ScrollText(content) };
                 final Image[] images = { ResourceLoader.open("/c.pak").getImage("help.png") };
                this.infoScreen = new TabView(images, pages, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
              TabView.setBackdrop(GameUtil.loadImage("/bg.png"));
             this.infoScreen.setListener(this);
                BaseScreen.pushWidget(this.infoScreen);
                  return;
          }
             case 6: {
              // The about text ends with GameData.version.
              final Page[] pages = { new ScrollText("晨光工坊出品\n© 2008 dawnworks\n\n轩辕剑系列由台湾蓝海公司正式授权\nbluesea\n© 2008 Bluesea Interactive\n\n邮箱:service@dawnworks.example\n电话:000-00000000\n\n制作群:\n星河制作组\n项目负责:小林\n游戏策划:阿明,阿强,阿伟\n主程序:小林\n人物动画:阿杰\n地图制作:阿丽\n技能效果/游戏界面:阿华\n质量监控:阿涛,阿芳\n\n版本号:" + GameData.version) };
              final Image[] images = { GameUtil.loadImage("/about.png") };
                this.infoScreen = new TabView(images, pages, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
              TabView.setBackdrop(GameUtil.loadImage("/bg.png"));
             this.infoScreen.setListener(this);
                BaseScreen.pushWidget(this.infoScreen);
                   return;
          }
             case 7: {
                 // Entry 7 switches to the full-screen help text. Other selection values do
                 // nothing.
                 this.inHelp = true;
               return;
            }
         }
          return;
       }
        // Key 52 (keypad 4) moves left, stopping at 0, and slides the window when the selection
        // leaves it. For example, first 2 with selected 2 going to 1 gives first 1.
        case 52: {
          --this.selectedItem;
          if (this.selectedItem < 0) {
               this.selectedItem = 0;
          }
         if (this.selectedItem >= this.firstVisibleItem) {
               return;
          }
         this.firstVisibleItem = this.selectedItem;
          return;
        }
         // Key 54 (keypad 6) moves right, stopping at 7. For example, first 0 with selected 3
         // going to 4 fails 0 + 4 > 4, so first becomes 4 - 4 + 1 = 1.
         case 54: {
         ++this.selectedItem;
        if (this.selectedItem >= 8) {
               this.selectedItem = 8 - 1;
          }
         if (this.firstVisibleItem + 4 > this.selectedItem) {
               return;
          }
         this.firstVisibleItem = this.selectedItem - 4 + 1;
      }
     }
    }
   public final void onWidgetAdded(final Component component) {
   }
   public final void onWidgetUpdated(final Component component) {
   }
  /**
   * Closed overlays leave the stack here. Closing the load view also discards the loaded save
   * slots.
   */
  public final void onWidgetRemoved(final Component component) {
      BaseScreen.removeWidget(component);
     if (component == this.loadingScreen) {
        SaveSlotPanel.saveSlots = null;
      }
  }
   static {
    String[] pageNames = { "1", "2", "3", "4" };
  }
}
