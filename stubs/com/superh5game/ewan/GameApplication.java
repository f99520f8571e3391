// Stand-in for the game engine's application class (com.superh5game.ewan.GameApplication), which
// CHApplication extends: a plain android.app.Application with the int constructor CHApplication
// calls. Not the real engine code.
package com.superh5game.ewan;

import android.app.Application;

public class GameApplication extends Application {

    public GameApplication(int flags) {
        super();
    }
}
