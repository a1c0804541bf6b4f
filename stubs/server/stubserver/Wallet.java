/*
 * Part of the backend stand-in (see StubServer).
 */
package stubserver;

class Wallet {
	static void register(StubServer s) {
	}
}
