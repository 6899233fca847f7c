package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class FuduActions {

    private FuduActions() {
    }

    static void register(StubServer server) {
    }
}
