package main;

import app.ui.Component;

// listener of the widgets a screen opens
public interface ScreenManager extends GameConfig {
    void onWidgetAdded(Component component);

    void onWidgetRemoved(Component component);

    void onWidgetUpdated(Component component);
}
