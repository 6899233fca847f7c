package stubs.server;

/** The server stand-in's actions of one area (see StubServer). */
final class NotifiActions {

    private NotifiActions() {
    }

    static void register(StubServer server) {
    }
}
