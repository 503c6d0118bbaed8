package alerts;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one of the app's alert sounds (app.res.AlertIds) once.
 */
public class AlertSender {

    public void sendAlert(Context context, int soundId) {
        MediaPlayer player = MediaPlayer.create(context, soundId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
