// Stand-in for Pangle's AdSlot (Pangle SDK, not served): the code id and size of a request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * These setters drop their values, unlike Pangle's builder; the built slot keeps only the
         * code id.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder isExpressAd(boolean express) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
