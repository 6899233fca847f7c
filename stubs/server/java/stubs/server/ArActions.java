package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class ArActions {

    private ArActions() {
    }

    static void register(StubServer server) {
    }
}
