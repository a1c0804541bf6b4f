/*
 * Part of the backend stand-in (see StubServer).
 */
package stubserver;

class Orders {
	static void register(StubServer s) {
	}
}
