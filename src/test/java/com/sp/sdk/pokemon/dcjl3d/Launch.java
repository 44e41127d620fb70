package com.sp.sdk.pokemon.dcjl3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, run by `mvn -q test -Dtest=Launch` with the SDK server stand-in running: the
 * host creates VgoApplication and MainActivity from the launcher intent, and the log shows what
 * Unity and the SDK get.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Game.launch();
    }
}
