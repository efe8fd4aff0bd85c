/*
 * Abstract tab page owned by a TabView. The view sets its owner, width and height once, calls
 * activate whenever the page becomes current, forwards unhandled keys to onKey, and calls draw
 * with the page's inset origin.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/** 
 *  标签页
 */
public abstract class Page {
  /** 标签页的指定大小 */
  protected int width = 0, height = 0;
  
  /** 所属的标签页视图 */
  protected TabView owner = null;
  
  /** 
   *  标签页被切换为当前页时调用
   */
  public abstract void activate();
  
  /** 
   *  处理按键
   */
  public abstract void onKey( int keyCode, int action );
  
  /** 
   *  绘制选项卡
   */
  public abstract void draw( Graphics g, int x, int y );
  
  /** 
   *  设置页面宽度
   */
  public void setWidth( int width ) {
    this.width = width;
  }
  
  /** 
   *  设置页面高度
   */
  public void setHeight( int height ) {
    this.height = height;
  }
  
  /** 
   *  设置所有者
   */
  public final void setOwner( TabView owner ) {
    this.owner = owner;
  }
}
