/*
 * Part of the backend stand-in (see StubServer): the plain web pages the app's WebViews load.
 */
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

	/**
	 * MapURL: the map page of Activity_WebAddress, centred on lat/lng. It reports the centre with the
	 * typed address through window.stub.getPosition1 (on load with no address) and a tapped nearby
	 * place through getPosition2.
	 */
	static String map(Store store, String lng, String lat) {
		List<Map<String, Object>> places = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> c : store.table("courses")) {
				Map<String, Object> place = new LinkedHashMap<>();
				place.put("lng", c.get("c_y"));
				place.put("lat", c.get("c_x"));
				place.put("address", c.get("c_address"));
				place.put("distance", Store.distance(lat, lng, c.get("c_x"), c.get("c_y")));
				places.add(place);
			}
		}
		places.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
		places = places.subList(0, Math.min(5, places.size()));
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < places.size(); i++) {
			list.append("<li onclick=\"pick(").append(i).append(")\">").append(places.get(i).get("address")).append(" (")
					.append(places.get(i).remove("distance")).append("km)</li>");
		}
		Gson gson = new Gson();
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<h3>选择地址</h3><input id=\"address\" placeholder=\"输入详细地址\" oninput=\"moved()\"><p>附近地点</p><ul>" + list
				+ "</ul><script>var lng=" + gson.toJson(lng) + ",lat=" + gson.toJson(lat) + ",places=" + gson.toJson(places) + ";"
				+ "function moved(){window.stub.getPosition1(JSON.stringify({lng:lng,lat:lat,"
				+ "address:document.getElementById('address').value}));}"
				+ "function pick(i){document.getElementById('address').value=places[i].address;"
				+ "window.stub.getPosition2(JSON.stringify(places[i]));}moved();</script></body></html>";
	}
}
