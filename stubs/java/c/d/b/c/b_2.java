// Stand-in for Pangle's AdSlot: only the code (ad unit) id matters here.
package c.d.b.c;

public class b_2 {
    final String codeId;

    b_2(String codeId) {
        this.codeId = codeId;
    }

    public static class a_2 {
        private String codeId;

        public a_2 a(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public a_2 c(boolean supportDeepLink) {
            return this;
        }

        public a_2 a(int width, int height) {
            return this;
        }

        public a_2 d(int adCount) {
            return this;
        }

        public a_2 d(String userId) {
            return this;
        }

        public a_2 c(int orientation) {
            return this;
        }

        public b_2 a() {
            return new b_2(codeId);
        }
    }
}
