/* Stand-in backend (see StubServer): the endpoints of com.cymezo.institute's HttpService and its OSS uploads. */
package stubserver;

final class InstituteApi {
    private InstituteApi() {
    }

    static void register(StubServer server) {
    }
}
