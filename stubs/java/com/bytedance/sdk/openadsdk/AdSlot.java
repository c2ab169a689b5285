// Stand-in for Pangle's AdSlot: only the code (ad unit) id matters here.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;

    AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder c(boolean supportDeepLink) {
            return this;
        }

        /**
         * This stub drops the size, whereas Pangle's builder keeps it in the slot.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder d(int adCount) {
            return this;
        }

        public Builder d(String userId) {
            return this;
        }

        public Builder c(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
