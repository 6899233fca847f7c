package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class DianduActions {

    private DianduActions() {
    }

    static void register(StubServer server) {
    }
}
