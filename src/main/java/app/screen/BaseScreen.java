/*
 * Abstract base for the game's screens. It keeps one static stack of overlay UI components that
 * all screens share, and a per-screen list of sprites. Subclasses implement paint, update and
 * onKey, and call updateStack and paintStack to drive the overlays. paintStack skips any stacked
 * component whose bounds are covered by a component above it, then draws the visible sprites on
 * top. A screen asks for a transition by storing the next screen with changeScreen, which
 * getNextScreen reads back. A byte progress value and drawLoading render a loading bar with
 * optional tip lines.
 */
package app.screen;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.sprite.GameData;
import app.game.sprite.Sprite;
import app.ui.Component;
import engine.util.GameUtil;
import main.GameConfig;
import main.ScreenManager;

//基础显示类
public abstract class BaseScreen implements ScreenManager {
 protected boolean paused = false;
 //前景的UI栈
private static Stack screenStack = new Stack();
 //关联的sprite
private Vector childWidgets = null;
protected byte scrollOffset = -1;
 protected byte softkeyOption = -1;
 // UI类型
  public byte kind = -1;
 // 下一个画面
  public BaseScreen nextScreen = null;
// 进度条
 protected byte progress = 0;
 
 public abstract void paint(Graphics g);
 public abstract void update();
 public abstract void onKey(int key, int value);
  /**
   * kind records the screen type passed by the subclass. childWidgets is created here, so
   * addChildWidget and paintStack never meet a null list.
   */
  public BaseScreen(byte t){
 kind = t;
 childWidgets = new Vector();
 }
  //清空UI栈
 public void clearStack(){
 // Because the stack is static, this drops the overlays for every screen, not only this one.
 screenStack.removeAllElements();;
 }
 /**
  * Updates stacked components from bottom to top. The loop re-reads size() on each pass rather
  * than caching it.
  */
 protected static void updateStack()
 {
	 if (!screenStack.isEmpty()) {
		 for (int i = 0; i < screenStack.size();) {
			 Component wi = (Component) screenStack.elementAt(i);
			
			 wi.update();
			 i++;
			 }
		 }
		 }
 /**
  * Example: with stack [A, B] where B's bounds cover A, A is skipped, and B is painted at its
  * left/top together with the softkey icons. The outer loop uses the size taken on entry, while
  * the inner loop reads the live size.
  */
 final protected void paintStack(Graphics g) {
	 if (!screenStack.isEmpty()) {
		//添加的UI永远都在栈顶最前面
		 int[] previousArea = null;
		 int[] currentArea = null;
		 int ui_count = screenStack.size();
		 for (int i = 0; i != ui_count;) {
			 Component wi = (Component) screenStack.elementAt(i);
			 currentArea = wi.getBounds();
			 //被上层UI遮住的不绘制
			 boolean covered = false;
			 for (int j = i + 1; j < screenStack.size(); j++) {
				 Component sup =  (Component) screenStack.elementAt(j);
			 
				 previousArea = sup.getBounds();		
				 // A single covering component anywhere above is enough to skip this one.
				 if (GameUtil.isCoveredBy(currentArea, previousArea) == true) {			
					 covered = true;
					 break;
				 }
			 }
			 
			 if (!covered) {
			 wi.paint(g, wi.left, wi.top);			
			 // Only the topmost component gets the bottom-corner softkey icons. Its pressedKey and
			 // releasedKey bytes pick the icons through drawIcon.
			 if (i == ui_count -1) 
			 {
				 //左下角图标
			 drawIcon(g, wi.pressedKey, 0, GameConfig.SCREEN_HEIGHT, Graphics.BOTTOM
							 | Graphics.LEFT);
			 //右下角图标
			 drawIcon(g,
							 wi.releasedKey,
							 GameConfig.SCREEN_WIDTH,
							 GameConfig.SCREEN_HEIGHT,
							 Graphics.BOTTOM
									 | Graphics.RIGHT);
			 }
			 }
			 i++;
		 }
 }
	 // Sprites are drawn after the stack, so they appear over the overlays. Sprites whose visible
	 // flag is false are skipped.
	 if (!childWidgets.isEmpty()) {
		//绘制关联的sprite
		 for (int i = 0, result = childWidgets.size(); i != result; i++) {
		 Sprite sk = (Sprite) childWidgets.elementAt(i);
		 if (sk.visible == true) {
			 sk.draw(g, sk.posX, sk.posY);
			 }
		 }
		 }
		 }
		 /**
		  * Icon index 0 draws OK, 1 and 2 draw Back, 3 draws Menu and 5 draws Close. Any other
		  * value, such as 4 or -1, draws nothing.
		  */
		 private static void drawIcon(Graphics g, byte iconIndex, int x, int y, int anchor) {
		 switch (iconIndex) {
		 case 0:
			 g.drawImage(GameData.okIcon, x, y, anchor);
			 break;
		 case 1:
		 case 2:
			 g.drawImage(GameData.backIcon, x, y, anchor);
			 break;
		 case 3:
			 g.drawImage(GameData.menuIcon, x, y, anchor);
			 break;
			 case 5:
				 g.drawImage(GameData.closeIcon, x, y, anchor);
				 break;
				 }
		 }
	 /**
	  * Fills the whole screen with black.
	  */
	 protected static void clearScreen(Graphics g) {
		 g.setColor(0);
		 g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
		 }
	public final BaseScreen getNextScreen() { return nextScreen; }
	public final void changeScreen(BaseScreen screen){ nextScreen = screen; }
	/**
	 * Tips are drawn as a block ending just above the 5-pixel bar. For example, with 2 tips and a
	 * lineHeight of 12, tip 0 is bottom-anchored at H-5-24 and tip 1 at H-5-12. The bar is
	 * W*percent/100 wide: W=240 and percent=50 give 120. The percentage text sits on the bar's
	 * top-left corner.
	 */
	protected static void drawLoading(Graphics g, byte percent) {
		// 绘制loading tip
		 if ( GameData.loadingTips != null ) {
			 g.setColor(0xffffff);
			 for ( int i = 0; i < GameData.loadingTips.length; ++i ) {
				 g.drawString(GameData.loadingTips[i],
						 0,
						 GameConfig.SCREEN_HEIGHT
								-5 
									- GameUtil.lineHeight * GameData.loadingTips.length
									 + i * GameUtil.lineHeight,
								 Graphics.BOTTOM
											 | Graphics.LEFT);
		 }
	 }
	g.setColor(0xa4d5e3);
	 g.fillRect(0,
					 GameConfig.SCREEN_HEIGHT -5,
					 GameConfig.SCREEN_WIDTH
							 * percent / 100,
						 5);
		 g.setColor(0xffffff);	
		 g.drawString(percent + "%", 0,  GameConfig.SCREEN_HEIGHT -5,
				 Graphics.BOTTOM | Graphics.LEFT);
		 }
		 /**
		  * Stores the value cast to byte, with no clamping.
		  */
		 protected final void setProgress(int p){
		 progress = (byte)p;
		 }
		 /**
		  * After the add, a stored value above 100 is set back to 100.
		  */
		 protected final void addProgress(int em){
		 progress += em;
		 if(progress>100){
		 progress = 100;
		 }
		 }
		 public static Stack getScreenStack() {
		 return screenStack;
		 }	
		 /**
		  * Returns true both when the stack is null and when it is empty.
		  */
		 public static boolean isStackEmpty() {
		 return (screenStack != null && !screenStack.isEmpty())?false:true;
		 }
		 /**
		  * A null component is ignored. A pushed component becomes the top, so it is the one
		  * peekWidget returns and the one that gets the softkey icons.
		  */
		 public static void pushWidget(Component wi) {
		 if(wi == null){
		 return;
		 }
		 screenStack.push(wi);
		 }
		 //删除子UI
		 public static void removeWidget(Component wi) {
		 if(wi == null){
		 return;
		 }
		 // removeElement removes only the first matching entry.
		 screenStack.removeElement(wi);
		 }	
		 /**
		  * A null sprite is ignored. The same sprite can be added twice and would then be drawn
		  * twice.
		  */
		 public final void addChildWidget(Sprite sk) {
		 if(sk == null){
		 return;
		 }
		 childWidgets.addElement(sk);
		 }
		 public final void removeChildWidget(Sprite sk) {
		 if(sk == null){
		 return;
		 }
		 childWidgets.removeElement(sk);
		 }	
		 public final Vector getChildWidgets(){
		 return childWidgets;
		 }
		 /**
		  * Returns the top overlay, or null when there is none.
		  */
		 public static Component peekWidget(){
		 if(screenStack != null && !screenStack.isEmpty()){
		 return (Component)screenStack.peek();
		 }
		 return null;
		 }
		 /**
		  * Subclasses react to overlay lifecycle events here; TitleScreen's onWidgetRemoved is
		  * what takes a closed overlay off the stack.
		  */
		 public abstract void onWidgetRemoved(Component component);
		 public abstract void onWidgetUpdated(Component component);
		 public abstract void onWidgetAdded(Component component);
}
