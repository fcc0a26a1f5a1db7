package layaair.game.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the LayaAir engine's entry: the real engine loads and runs the game at the given
 * URL; this one logs the URL and gives a plain view that shows it.
 */
public class GameEngine {

    public static View start(Context context, String gameUrl) {
        Log.i(ConchJNI.TAG, "start game: " + gameUrl);
        TextView view = new TextView(context);
        view.setText(gameUrl);
        return view;
    }
}
