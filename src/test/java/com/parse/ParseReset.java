package com.parse;

/** Lets each test start Parse afresh: stops the eventually queue's thread, then forgets Parse. */
public final class ParseReset {
    private ParseReset() {
    }

    public static void reset() {
        ParseUser.logOut();
        ParseEventuallyQueue queue = Parse.getEventuallyQueue();
        if (queue != null) {
            queue.pause();
        }
        Parse.destroy();
    }
}
