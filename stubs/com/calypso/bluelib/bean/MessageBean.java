// Stand-in for the Bluetooth library's message: only the members this app calls.
package com.calypso.bluelib.bean;

public class MessageBean {
    public final String text;

    public MessageBean(String text) {
        this.text = text;
    }
}
