/*
 * Callback for removing a photo at a given list position.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto;

/**
 * 删除图片
 */
public interface PhotoDelInterface
{
    void delAction(int pos);
}
