package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class PracticeActions {

    private PracticeActions() {
    }

    static void register(StubServer server) {
    }
}
