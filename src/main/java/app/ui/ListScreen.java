/*
 * Base list page that draws visibleRows rows starting at topIndex, highlights selectedIndex with a
 * two-band gradient, and shows the selected entry's description in a 51-pixel strip below the
 * list. Subclasses supply row painting, the description text and the select and back actions.
 * onKey moves the selection, and scrollToSelected then adjusts topIndex and refreshes the
 * description. While draw is being called, the description scrolls upward by itself. setHeight has
 * to run before setItemCount, because scrollable is computed from visibleRows at that moment.
 */
package app.ui;

import engine.util.GameUtil;
import engine.render.GradientUtil;
import app.game.sprite.GameData;
import javax.microedition.lcdui.Graphics;

public abstract class ListScreen extends Page {
  protected int itemCount = 0;
  protected int visibleRows = 0;
  
  protected int selectedIndex = 0;
  protected int topIndex = 0;
  protected boolean scrollable = false;
  
  private String title = null;
  private int textLines = 0;
  /**
   * textOffset is the vertical shift of the description inside its strip; textLines is its wrapped
   * line count from refreshText.
   */
  private int textOffset = 0;
  
  private long lastScrollTime = 0L;
  private static long scrollIntervalMs = 500L;
  
  protected abstract void paintItem(Graphics g, int i, int x, int y);
  
  protected abstract void paintItemExtra(Graphics g, int i, int x, int y);
  
  protected abstract void onSelect();
  
  protected abstract String getSelectedText();
  
  protected abstract void onBack();
  
  
  public void draw(Graphics g, int x, int y) {
    paintRows(g, x, y, width);
    if(scrollable)
      GameUtil.drawScrollbar(
        g, GameData.scrollIcon, itemCount, topIndex, visibleRows,
        x + width - 6,
        y + GameData.scrollIcon.getHeight(),
        height - 51 - (GameData.scrollIcon.getHeight() << 1));
    
    ListScreen.drawSeparators(g, x, y + height - 51, width);
    // Description text, clipped to the area below the list
    int textY = y + height - 51 + 4;
    if(title != null) {
      int[] clip = GameUtil.saveClip(g);
      g.clipRect(x, textY, width, 47);
      GameUtil.drawText(g, title, width, x, textY + textOffset, 0xffffff);
      GameUtil.restoreClip(g, clip);
    }
    // The timer is checked only inside draw, so the text moves 4 pixels at most once every 500 ms,
    // and only while frames are drawn.
    if(lastScrollTime + scrollIntervalMs <=
      System.currentTimeMillis()) {
      lastScrollTime = System.currentTimeMillis();
      scrollText(51);
    }
  }
  
  public static void drawSeparators(Graphics g, int x, int y, int width) {
    g.setColor(0x614121);
    g.drawLine(x, y, x + width, y);
    g.setColor(0x55321e);
    g.drawLine(x, y + 1, x + width, y + 1);
    g.setColor(0x756042);
    g.drawLine(x, y + 2, x + width, y + 2);
    g.setColor(0x5a462b);
    g.drawLine(x, y + 3, x + width, y + 3);
  }
  
  protected final void paintRows(Graphics g, int x, int y, int paintWidth) {
    if(itemCount <= 0) return;
    int widget = 0;
    for(int i = 0; i < visibleRows; ++i) {
      widget = y + i * GameUtil.lineHeight;
      if(i + topIndex == selectedIndex) {
        GradientUtil.fillGradient(
          g, 0x593f19, 0xf3a315, x, widget, paintWidth,
          GameUtil.lineHeight / 2);
        GradientUtil.fillGradient(
          g, 0xf3a315, 0x382c1c, x, widget + GameUtil.lineHeight / 2,
          paintWidth, GameUtil.lineHeight / 2);
        g.setColor(0xf5fac3);
      } else {
        g.setColor(0xb6ab97);
      }
      paintItem(g, i + topIndex, x, widget);
      // The extra column is right-aligned at the right edge, pulled in 6 pixels when a scrollbar
      // is drawn.
      paintItemExtra(g, i + topIndex, x + paintWidth - (scrollable ? 6 : 0), widget);
    }
  }
  
  public final void onKey(int pressedKey, int absoluteCode) {
    switch(pressedKey) {
      case 53:
      case -6: onSelect(); break;
      case -7: {
        onBack();
        break;
      }
      
      case 50: if(itemCount > 0) {
        // Adding itemCount before the modulo wraps upward from the first row to the last; e.g.
        // with 5 items, 0 becomes (0-1+5)%5 = 4.
        selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;
        scrollToSelected();
      }
      break;
      case 56: if(itemCount > 0) {
        selectedIndex = (selectedIndex + 1) % itemCount;
        scrollToSelected();
      }
      break;      
    }
    
    // This is checked on absoluteCode apart from the switch, so one key event can both act on the
    // list and scroll the text.
    if(absoluteCode == 51 || absoluteCode == 57 ||
      absoluteCode == 999) scrollText(absoluteCode);
  }
  
  public void setHeight(int height) {
    super.setHeight(height);
    // Rows fill the height left after the 51-pixel text strip; e.g. height 160 and lineHeight 20
    // give (160-51)/20 = 5 rows.
    visibleRows = (height - 51) / GameUtil.lineHeight;
  }
  
  private void scrollToSelected() {
    if(selectedIndex < topIndex)
      topIndex = selectedIndex;
    else if(selectedIndex >= topIndex + visibleRows - 1)
      topIndex = selectedIndex - visibleRows + 1;
    refreshText();
  }
  
  
  private void scrollText(int keycode) {
    switch(keycode) {
      case 51:
      case 999:
        textOffset -= 4;
        // Once the text has moved fully past the top it restarts at 51, the bottom of the strip;
        // downward scrolling wraps the other way.
        if(textOffset < -textLines * GameUtil.lineHeight)
          textOffset = 51;
        break;
      case 57:
        textOffset += 4;
        if(textOffset > 51)
          textOffset = -textLines * GameUtil.lineHeight;
        break;
    }
  }
  
  
  protected final void refreshText() {
    title = getSelectedText();
    
    if(title == null || title.trim().length() == 0)      
      textLines = 0;
    else textLines = GameUtil.countLines(GameUtil.stripMarks(title), width);

    // A single line is placed at 21 - lineHeight/2 instead of 0; longer text starts at the top of
    // the strip.
    if(textLines == 1) {
      textOffset = 21 - GameUtil.lineHeight / 2;
    } else textOffset = 0;
  }
  
  public final void setItemCount(int itemCount) {
    this.itemCount = itemCount;
    this.scrollable = (itemCount > visibleRows);
  }
  
  
}
