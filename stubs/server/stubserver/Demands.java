/*
 * Part of the backend stand-in (see StubServer).
 */
package stubserver;

class Demands {
	static void register(StubServer s) {
	}
}
