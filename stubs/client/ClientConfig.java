// Stand-in for the ad SDK's internal flag registry (kept under its given name): every flag keeps
// the value it was made with.
package client;

public final class ClientConfig {
    private static final ClientConfig FLAGS = new ClientConfig();

    public static ClientConfig flags() {
        return FLAGS;
    }

    public Boolean a(Flag flag) {
        return flag.e();
    }

    public static final class Flag {
        private final boolean value;

        public Flag(boolean value) {
            this.value = value;
        }

        public Boolean e() {
            return value;
        }
    }
}
