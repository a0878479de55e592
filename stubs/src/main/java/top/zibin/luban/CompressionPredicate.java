/*
 * Stand-in for Luban's CompressionPredicate (top.zibin:Luban, not served on Maven Central).
 * Own code written from the app's callers.
 */
package top.zibin.luban;

/**
 * Decides by path whether a file is compressed; false hands the file on unchanged.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
