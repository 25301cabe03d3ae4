/*
 * One stream variant of a channel, with string fields defaulting to empty and a nested PlatForm
 * object from the same JSON.
 */
package com.letv.channels.v0;

public class StreamEntry implements Cloneable {
    public String rate = "";
    public String rate_type = "";
    public String rate_name = "";
    public String clientProducts = "";
    public String stream_name = "";
    public PlatForm platform;
    public String shield = "";

    @Override
    public String toString() {
        // Reads platform.tv, so platform must be set.
        return String.format("[%s]{%s, %s, %s}", getClass().getSimpleName(),
                rate_name, rate_type, platform.tv);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Copies fields only: the clone and the original share one PlatForm object.
        return super.clone();
    }

    public class PlatForm {
        public String pc;
        public String phone;
        public String tv;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
