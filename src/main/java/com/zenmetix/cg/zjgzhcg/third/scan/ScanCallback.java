/*
 * Single-method callback interface that hands over a scanned message string.
 */
package com.zenmetix.cg.zjgzhcg.third.scan;

public interface ScanCallback {

    void scanMessage(String message);
}
