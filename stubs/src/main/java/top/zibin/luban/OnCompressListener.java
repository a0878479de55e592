/*
 * Stand-in for Luban's OnCompressListener (top.zibin:Luban, not served on Maven Central).
 * Own code written from the app's callers.
 */
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread: onStart before the work, then onSuccess with the result file (the
 * compressed copy, or the source itself when it was left as it is) or onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
