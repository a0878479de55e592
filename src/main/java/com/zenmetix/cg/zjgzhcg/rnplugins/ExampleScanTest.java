/*
 * Drives a serial barcode scanner through CommonApi from a test screen. Open powers the scanner,
 * opens the serial port and starts a background reader. The reader posts each chunk it reads to a
 * Handler on the main thread, which lowers the trigger pin, beeps and appends the text to mTv. The
 * trigger pin is raised while the Scan button or any hardware key is held, and lowered on release.
 * isOpen and readThread are shared between the UI thread and the reader, so both are volatile.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.zyapi.CommonApi;

import com.zenmetix.cg.zjgzhcg.R;

import java.io.IOException;

public class ExampleScanTest extends Activity {
    /**
     * Passed as both the left and right channel volume; 1.0f is the top of MediaPlayer's 0.0 to
     * 1.0 range.
     */
    private static final float BEEP_VOLUME = 1.0f;
    /**
     * Only broadcasts whose action ends with this string produce the scan-key toast.
     */
    private static final String ISMART_KEY_SCAN_DOWN = "ismart.intent.scandown";
    private static final long VIBRATE_DURATION = 200;
    private Button mBtnOpen = null;
    private Button mBtnClose = null;
    private Button mBtnScan = null;
    private TextView mTv = null;
    /**
     * Counts key presses that reach the body of onKeyDown, so auto-repeats while a key is held are
     * not counted.
     */
    private int downcount = 0;
    /**
     * True from a key's first down event until any key up, which filters auto-repeat down events.
     */
    private boolean is_down = false;
    private CommonApi commonApi = null;
    private int GPIO_SCAN_POWER_EN = 11;
    private int GPIO_SCAN_TRIG = 12;
    private final int MSG_SERIAL_RECV_BUFFER = 1;
    private final String COM_PATH = "/dev/ttyMT2";
    private final int MAX_RECV_BUF_SIZE = 512;
    /**
     * -1 means no port is open, and only a value above 0 is treated as an open port.
     */
    private int mComFd = -1;
    /**
     * Starts true, is set by readSerial and cleared by closeDevice. It both ends the read loop and
     * gates the key handlers' trigger writes.
     */
    private volatile boolean isOpen = true;
    /**
     * The thread reading the port now; one left from before a close and reopen leaves its loop.
     */
    private volatile Thread readThread = null;
    private StringBuffer sb = null;
    /**
     * Holds the last chunk read, and is written only on the reader thread.
     */
    private byte[] recv = null;
    /**
     * Null when the beep sound failed to load, and after onDestroy.
     */
    private MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initBeepSound();
        // The views must be bound before anything touches mTv or the buttons.
        initViews();
        this.commonApi = new CommonApi();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ISMART_KEY_SCAN_DOWN);
        // The receiver registered here is unregistered in onDestroy.
        registerReceiver(this.mReceiver, filter);
        Log.d("hello", " scan enter ");
    }

    /**
     * Builds and prepares the beep player only when none exists, so repeat calls keep the current
     * player. If an IOException occurs, mediaPlayer is left null.
     */
    private void initBeepSound() {
        if (this.mediaPlayer == null) {
            // The volume keys and the beep both use the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.ding);
            try {
                this.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                this.mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare is synchronous, so playSound can call start at once.
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * Starts from the current position. beepListener rewinds to 0 after each play, so every beep
     * plays the whole clip.
     */
    private void playSound() {
        this.mediaPlayer.start();
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initViews() {
        this.mBtnOpen = (Button) findViewById(R.id.btn_open);
        this.mBtnClose = (Button) findViewById(R.id.btn_close);
        this.mBtnScan = (Button) findViewById(R.id.btn_scan);
        this.mTv = (TextView) findViewById(R.id.tv);
        this.mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDevice();
            }
        });
        this.mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDevice();
            }
        });
        // Hold-to-scan: the trigger pin is set to 1 on ACTION_DOWN and back to 0 on ACTION_UP.
        // Returning false leaves the event to the button's own handling.
        this.mBtnScan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonApi.setGpioOut(GPIO_SCAN_TRIG, 1);
                        return false;
                    case MotionEvent.ACTION_UP:
                        commonApi.setGpioOut(GPIO_SCAN_TRIG, 0);
                        return false;
                    default:
                        return false;
                }
            }
        });
        // Close and Scan stay disabled until openDevice succeeds.
        this.mBtnClose.setEnabled(false);
        this.mBtnScan.setEnabled(false);
    }

    /**
     * Lowers the trigger, powers the scanner, then opens the port with settings 115200, 8, 'N', 1.
     * On success it swaps the button states and starts the reader. On failure only the message
     * changes.
     */
    private void openDevice() {
        this.commonApi.setGpioOut(this.GPIO_SCAN_TRIG, 0);
        this.commonApi.setGpioOut(this.GPIO_SCAN_POWER_EN, 1);
        this.mComFd = this.commonApi.openCom(this.COM_PATH, 115200, 8, 'N', 1);
        // Only a positive descriptor counts as success, so 0 is handled like an error.
        if (this.mComFd > 0) {
            this.mTv.setText("扫描设备打开成功(open the device success)\n");
            this.mBtnClose.setEnabled(true);
            this.mBtnOpen.setEnabled(false);
            this.mBtnScan.setEnabled(true);
            readSerial();
            return;
        }
        this.mTv.setText("扫描设备打开失败(open the device failed)\n");
    }

    /**
     * Sets isOpen and replaces readThread before starting the thread. Any older reader then sees
     * readThread != itself and leaves its loop.
     */
    private void readSerial() {
        this.isOpen = true;
        this.readThread = new Thread() {
            @Override
            public void run() {
                // Both conditions are checked only between reads, so a blocked readComEx delays
                // the exit.
                while (isOpen && readThread == this) {
                    byte[] data = new byte[513];
                    // Reads at most MAX_RECV_BUF_SIZE bytes into data and returns the count, or a
                    // value of 0 or less.
                    int len = commonApi.readComEx(mComFd, data, MAX_RECV_BUF_SIZE, 0, 0);
                    // A count of 0 or less is logged and retried after a 300 ms pause, so the loop
                    // does not spin on a closed or idle port.
                    if (len <= 0) {
                        logE("read failed!!!!, ret:" + len);
                        try {
                            sleep(300L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Copies exactly len bytes so the string has no trailing zero bytes. For
                        // example, len 13 gives a 13-character code for ASCII input. It is decoded
                        // with the platform default charset.
                        recv = new byte[len];
                        System.arraycopy(data, 0, recv, 0, len);
                        String code = new String(recv);
                        log("~~~Read[" + len + "]:" + code);
                        // A newline is appended so that codes stack line by line in mTv.
                        Message msg = handler.obtainMessage(MSG_SERIAL_RECV_BUFFER);
                        msg.obj = code + "\n";
                        msg.sendToTarget();
                    }
                }
                log("readThread exit ~~");
            }
        };
        this.readThread.start();
    }

    /**
     * Clearing isOpen lets the read thread leave after its current readComEx returns. The closed
     * descriptor is forgotten, so a later close does not close it again. The buttons go back to
     * the closed state whether or not the port was open.
     */
    private void closeDevice() {
        this.commonApi.setGpioOut(this.GPIO_SCAN_TRIG, 1);
        this.commonApi.setGpioOut(this.GPIO_SCAN_POWER_EN, 0);
        this.isOpen = false;
        if (this.mComFd > 0) {
            this.commonApi.closeCom(this.mComFd);
            this.mComFd = -1;
        }
        this.mTv.setText("扫描设备关闭成功(close device success)");
        this.mBtnClose.setEnabled(false);
        this.mBtnOpen.setEnabled(true);
        this.mBtnScan.setEnabled(false);
    }

    /**
     * Created during field initialisation on the main thread, so the Handler is bound to the main
     * looper. Messages from the reader are handled there, where mTv may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SERIAL_RECV_BUFFER:
                    // Each received chunk lowers the trigger, so a scan ends after one read even
                    // if the button or key is still held.
                    commonApi.setGpioOut(GPIO_SCAN_TRIG, 0);
                    if (msg.obj != null) {
                        playSound();
                        mTv.append("code=" + msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tags with the class name and includes toString, so output from separate instances can be
     * told apart.
     */
    private void log(String msg) {
        Log.d(getClass().getName(), toString() + "=>" + msg);
    }

    private void logE(String msg) {
        Log.e(getClass().getName(), toString() + "=>" + msg);
    }

    /**
     * Any key release lowers the trigger while isOpen is true, and re-arms onKeyDown by clearing
     * is_down.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("Eric", "onKeyUp");
        if (this.isOpen) {
            this.commonApi.setGpioOut(this.GPIO_SCAN_TRIG, 0);
        }
        this.is_down = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Eric", "onKeyDown");
        if (this.is_down) {
            return false;
        }
        this.is_down = true;
        this.downcount++;
        this.mTv.append(this.downcount + ",keycode=" + keyCode + ",");
        if (this.isOpen) {
            this.commonApi.setGpioOut(this.GPIO_SCAN_TRIG, 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches on a suffix of the action. The registered filter already limits delivery to that one
     * action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getAction();
            Log.d("hello", "keycode:" + code);
            if (code.endsWith(ISMART_KEY_SCAN_DOWN)) {
                Toast.makeText(ExampleScanTest.this, "按下扫描键3(press down the scan key)", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Releases the beep player, then closeDevice powers off the scanner, closes the port and stops
     * the reader. The receiver is unregistered last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        closeDevice();
        unregisterReceiver(this.mReceiver);
    }
}
