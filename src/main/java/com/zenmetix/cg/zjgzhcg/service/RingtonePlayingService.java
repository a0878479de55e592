/*
 * Loops the device's default ringtone on the ring stream from the first start request until the
 * service is destroyed, keeping a single MediaPlayer in a field.
 */
package com.zenmetix.cg.zjgzhcg.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.util.Log;

/**
 * 来电铃声：启动时循环播放系统默认铃声，销毁时停止。
 */
public class RingtonePlayingService extends Service {

    private MediaPlayer mediaPlayer = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start requests while the ringtone plays find the player already set and do
        // nothing, so no second player overlaps the first.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                // A failed setup leaves the player unstarted but still assigned, so further starts
                // skip it and onDestroy still releases it.
                Log.e("RingtonePlaying", "play ringtone failed", e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // stop is called only while playing; release runs in either case, and the field is
            // then cleared.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
