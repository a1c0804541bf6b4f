/*
 * Part of the backend stand-in (see StubServer).
 */
package stubserver;

class MyOrders {
	static void register(StubServer s) {
	}
}
