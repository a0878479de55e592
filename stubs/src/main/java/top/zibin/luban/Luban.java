/*
 * Stand-in for the Luban image compressor (top.zibin:Luban, not served on Maven Central).
 * Own code written from the app's callers: Luban.with(context).load(file).ignoreBy(kb)
 * .setTargetDir(dir).filter(predicate).setCompressListener(listener).launch().
 * It decodes the image with BitmapFactory (scaled down to at most MAX_SIDE pixels on the long side)
 * and writes it as a JPEG into the target dir. Files of ignoreBy KB or less, and files the filter
 * turns down, are handed on as they are.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 60;

    private File source;
    private int ignoreBy = 100;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban() {
    }

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(File file) {
        source = file;
        return this;
    }

    /**
     * Size in KB at or under which a file is not compressed.
     */
    public Luban ignoreBy(int size) {
        ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs later on the main thread, as the callers expect their listener there.
     */
    public void launch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                File result;
                try {
                    result = compress();
                } catch (IOException e) {
                    listener.onError(e);
                    return;
                }
                listener.onSuccess(result);
            }
        });
    }

    private File compress() throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("no such image: " + source);
        }
        if ((predicate != null && !predicate.apply(source.getAbsolutePath()))
                || source.length() <= ignoreBy * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File out = File.createTempFile("luban_", ".jpg", dir);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("cannot write " + out);
            }
        }
        return out;
    }
}
