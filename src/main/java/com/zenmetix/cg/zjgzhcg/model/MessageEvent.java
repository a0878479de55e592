/*
 * Event carrying an integer id and an optional payload, which stays null when the id-only
 * constructor is used.
 */
package com.zenmetix.cg.zjgzhcg.model;

public class MessageEvent {
    public MessageEvent(int id) {
        this.id = id;
    }

    public int id;

    public MessageEvent(int id,Object object) {
        this.id = id;
        this.object = object;
    }

    public Object object;
}
