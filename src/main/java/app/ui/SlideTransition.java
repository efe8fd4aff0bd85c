/*
 * Base loop for a panel that slides in from GameConfig.slideX to x 0 and later slides back out.
 * update is meant to run each frame: state 0 moves the panel toward the target with
 * GameUtil.moveToward until it arrives, state 1 idles, and dismiss switches to state 2. When state
 * 2 arrives, it notifies close, lays out and stops the loop.
 */
package app.ui;

import engine.util.GameUtil;
import main.GameConfig;

public abstract class SlideTransition extends GameLoop {
  protected byte state = 0;
  protected int targetX = 0;
  protected int targetY = 0;
  
  public SlideTransition(byte id) {
    super((byte) 4);
    
    left = GameConfig.slideX;
    targetX = 0;
    pressedKey = 0;
    releasedKey = 2;
  }
  
  public final void dismiss() {
    state = 2;
    targetX = GameConfig.slideX;
  }
  
  public final void update() {
    int[] position = null;
    switch(state) {
      // Sliding in
      case 0:{
        
        position = GameUtil.moveToward(left, top, targetX, targetY);
        left = position[0];
        top = position[1];
        if(left == targetX && top == targetY)
          state = 1;
        break;
      }
      // Shown
      case 1: break;
      // Sliding out
      case 2:{
        position = GameUtil.moveToward(left, top, targetX, targetY);
        left = position[0];
        top = position[1];
        if(left == targetX && top == targetY) {
          notifyClose();
          layout();
          stop(true);
        }
        break;
      }
      default: break;
    }
  }
}
