package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class CoreActions {

    private CoreActions() {
    }

    static void register(StubServer server) {
    }
}
