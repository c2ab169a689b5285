// Stand-in for Pangle's TTAdConfig: only the app id matters here.
package c.d.b.c;

public class m_2 {
    final String appId;

    m_2(String appId) {
        this.appId = appId;
    }

    public static class a_2 {
        private String appId;

        public a_2 a(String appId) {
            this.appId = appId;
            return this;
        }

        public a_2 b(String appName) {
            return this;
        }

        public a_2 a(boolean value) {
            return this;
        }

        public a_2 b(boolean value) {
            return this;
        }

        public a_2 c(boolean value) {
            return this;
        }

        public a_2 d(boolean value) {
            return this;
        }

        public a_2 a(int value) {
            return this;
        }

        public a_2 b(int value) {
            return this;
        }

        public a_2 c(int value) {
            return this;
        }

        public m_2 a() {
            return new m_2(appId);
        }
    }
}
