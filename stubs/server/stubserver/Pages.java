/*
 * Part of the backend stand-in (see StubServer): the plain web pages the app's WebViews load.
 */
package stubserver;

import java.util.Map;

class Pages {
	/** TextURL2: the text entry n_id as a page. */
	static String text(Store store, String id) {
		Map<String, Object> text = store.find("texts", "n_id", id);
		if (text == null) {
			return "<html><body>没有这篇文章</body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + text.get("n_title") + "</h3><p>"
				+ text.get("n_content") + "</p></body></html>";
	}
}
