/*
 * Receives the adapter position of a tapped address row.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.map;

public interface AddressClickInterface {
    void onClickItem(int position);
}
