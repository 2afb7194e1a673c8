package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's AdSlot: holds what the request would carry. */
public class AdSlot {
    private String mediaExtra;

    public String getMediaExtra() {
        return mediaExtra;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        /**
         * These setters ignore their value, unlike Pangle, which stores it; only setMediaExtra is
         * kept.
         */
        public Builder setCodeId(String v) { return this; }
        public Builder setSupportDeepLink(boolean v) { return this; }
        public Builder setAdCount(int v) { return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { return this; }
        public Builder setImageAcceptedSize(int w, int h) { return this; }
        public Builder setUserID(String v) { return this; }
        public Builder setOrientation(int v) { return this; }
        public Builder setMediaExtra(String v) { slot.mediaExtra = v; return this; }
        public AdSlot build() { return slot; }
    }
}
