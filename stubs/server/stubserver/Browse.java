/*
 * Part of the backend stand-in (see StubServer).
 */
package stubserver;

class Browse {
	static void register(StubServer s) {
	}
}
