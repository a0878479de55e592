/*
 * Drives a serial-port scanner and returns the first read to the caller as an activity result.
 * onCreate prepares the beep, registers for the scan-key broadcast and opens the port. A
 * background thread then polls the port and posts each read to the main-thread handler. That
 * handler beeps, stops polling and finishes with the trimmed text under extra_string. A scan-key
 * broadcast pulses the trigger line low, then high. onDestroy undoes this setup.
 */
package com.zenmetix.cg.zjgzhcg.third.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import android.zyapi.CommonApi;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmetix.cg.zjgzhcg.R;

import java.io.IOException;

public class ScanTestActivity extends AppCompatActivity {

    private MediaPlayer mediaPlayer = null;
    /**
     * Passed to setVolume for both channels, so the beep plays at full player volume.
     */
    private static final float BEEP_VOLUME = 1.00f;



    /**
     * The receiver matches this action string with endsWith.
     */
    private static final String ISMART_KEY_SCAN_DOWN = "ismart.intent.scandown";// 广播


    private CommonApi commonApi = null;
    private int GPIO_SCAN_POWER_EN = 11;//scan enable
    private int GPIO_SCAN_TRIG = 12;//scan trigger

    private final String COM_PATH = "/dev/ttyMT2";
    /**
     * Stays -1 until openCom returns a descriptor; openDevice and onDestroy treat only values
     * above zero as open, so a failed open skips both the reader and closeCom.
     */
    private int mComFd = -1;
    /**
     * Volatile because the main thread clears it (in the handler and in onDestroy) while the
     * reader thread checks it on every loop pass.
     */
    private volatile boolean isOpen = true;
    private byte[] recv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_test);
        initBeepSound();
        commonApi = new CommonApi();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ISMART_KEY_SCAN_DOWN);
        registerReceiver(mReceiver, filter);

        openDevice();


    }

    private void openDevice() {
        commonApi.setGpioOut(GPIO_SCAN_TRIG, 0);
        commonApi.setGpioOut(GPIO_SCAN_POWER_EN,1);
        mComFd = commonApi.openCom(COM_PATH, 115200, 8, 'N', 1);
        if(mComFd>0) {
            readSerial();
        }
    }

    /**
     * 开个线程不断的读取串口数据
     */
    private void readSerial() {
        isOpen = true;
        new Thread() {
            @Override
            public void run() {
                while(isOpen) {
                    // A fresh buffer on each pass; the read asks for at most MAX_RECV_BUF_SIZE
                    // (512) bytes.
                    byte[] buf = new byte[513];
                    int len = commonApi.readComEx(mComFd, buf, MAX_RECV_BUF_SIZE, 0, 0);
                    // When nothing is read, the thread waits 300 ms and polls again; an interrupt
                    // is swallowed, so only isOpen can end the loop.
                    if (len <= 0) {
                        try {
                            sleep(300);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // Copies exactly len bytes so the decoded string excludes the buffer's unused
                    // tail; for example, len 13 gives a 13-byte array, decoded with the platform
                    // default charset.
                    recv = new byte[len];
                    System.arraycopy(buf, 0, recv, 0, len);
                    String str = new String(recv);
                    // Hands the text to the main thread, because the handler's result and finish
                    // work must not run on this reader thread.
                    Message msg = handler.obtainMessage(MSG_SERIAL_RECV_BUFFER);
                    msg.obj = str + "\n";
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    private final int MAX_RECV_BUF_SIZE = 512;
    private final int MSG_SERIAL_RECV_BUFFER = 1;
    /**
     * Built during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread creating the activity, the main thread; readSerial depends on it
     * existing before onCreate runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SERIAL_RECV_BUFFER: {
                    // Drops the trigger line low again once data has arrived.
                    commonApi.setGpioOut(GPIO_SCAN_TRIG, 0);
                    if (msg.obj != null) {
                        String scanData=(String)msg.obj;
                        if (scanData!=null){
                            playSound();
                            // 扫码结果交回调用方（extra_string），停止读串口并关闭界面
                            isOpen = false;
                            // trim strips surrounding whitespace, including the newline added by
                            // the reader; for example, "ABC123\r\n" becomes "ABC123".
                            setResult(RESULT_OK, new Intent().putExtra("extra_string", scanData.trim()));
                            finish();
                        }
                    }
                    break;
                }
            }
        };
    };
    private BroadcastReceiver mReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("hello", "keycode:" + action);
            if (action.endsWith(ISMART_KEY_SCAN_DOWN)) {
                Toast.makeText(ScanTestActivity.this,"按下扫描键(press down the scan key)",Toast.LENGTH_SHORT).show();
                // The pulse runs on its own thread so the 200 ms sleep does not block the main
                // thread that delivers this broadcast.
                new Thread() {
                    public void run() {
                        super.run();
                        commonApi.setGpioOut(GPIO_SCAN_TRIG, 0);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        commonApi.setGpioOut(GPIO_SCAN_TRIG, 1);
                    };
                }.start();

            }
        }
    };

    private void playSound() {
        // Works only on the prepared player; beepListener rewinds it after each play, so the next
        // call starts from the beginning.
        mediaPlayer.start();
    }

    private void initBeepSound() {
        if (mediaPlayer == null) {


            // Makes the volume keys adjust the music stream while this activity is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.ding);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure, mediaPlayer is left null.
                mediaPlayer = null;
            }

        }

    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };

    /**
     * Stops the read thread and closes the port, releases the beep and unregisters the receiver
     * added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before closeCom so the reader loop exits at its next check instead of polling a
        // closed descriptor.
        isOpen = false;
        if (mComFd > 0) {
            commonApi.closeCom(mComFd);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}
