/*
 * Holds the event types sent over RxBus. A WXShareEvent carries a share type and the page callback
 * that should receive the answer.
 */
package com.sf.flat.event;

public class Events {
    public static class WXShareEvent {
        public final int type;
        public final String callback;

        public WXShareEvent(int type, String callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
