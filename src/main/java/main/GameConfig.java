package main;

public interface GameConfig {
    int SCREEN_WIDTH = 240;
    int SCREEN_HEIGHT = 320;
    int CENTER_X = SCREEN_WIDTH / 2;
    int CENTER_Y = SCREEN_HEIGHT / 2;
    // x a sliding panel comes in from and goes out to (off the right edge)
    int slideX = SCREEN_WIDTH;
    // portrait size {width, height} per hero typeId
    int[][] regionSizes = { { 80, 120 }, { 80, 120 }, { 80, 120 }, { 80, 120 } };
    MainCanvas screenManager = new MainCanvas();
}
