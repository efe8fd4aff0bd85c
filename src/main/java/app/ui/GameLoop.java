/*
 * Runs a widget as a blocking modal loop. runLoop pushes it onto BaseScreen, then each frame
 * updates it, passes it the key from the shared screen manager and ticks that manager, until a
 * subclass calls stop. The widget is then removed and the code last given to setResult is
 * returned.
 */
package app.ui;

import app.screen.BaseScreen;
import engine.util.GameUtil;
import main.GameConfig;

public abstract class GameLoop extends Component {
    private int resultCode = 0;
    private boolean finished = false;

    public GameLoop(byte type) {
        super(type);
    }

    public final int runLoop() {
        BaseScreen.pushWidget(this);
        long start = 0;
        long leftTime = 0;
        while (true) {
            if (this.finished) {
                break;
            }
            start = System.currentTimeMillis();
            update();
            onKey(GameConfig.screenManager.getKey(), GameConfig.screenManager.keyCode);
            GameConfig.screenManager.tick();
            long consume = System.currentTimeMillis() - start;
            // keep a frame time of about 33 ms
            if (consume < 33) {
                GameUtil.sleep(33 - consume);
            } else {
                // A slow frame still sleeps 2 ms, so a 40 ms frame yields briefly instead of
                // looping straight on.
                GameUtil.sleep(2);
            }
        }
        BaseScreen.removeWidget(this);
        return this.resultCode;
    }

    protected final void stop(boolean useView) {
        this.finished = true;
    }

    protected final void setResult(int code) {
        this.resultCode = code;
    }
}
