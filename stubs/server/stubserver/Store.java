/*
 * Part of the backend stand-in (see StubServer): the in-memory store, tables of flat rows, seeded
 * from stubs/server/seed.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public static final int PAGE_SIZE = 10;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

	static Store seeded() throws IOException {
		String json = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))),
				StandardCharsets.UTF_8);
		Map<String, List<LinkedHashMap<String, Object>>> seed = new Gson().fromJson(json,
				new TypeToken<Map<String, List<LinkedHashMap<String, Object>>>>() {
				}.getType());
		Store store = new Store();
		for (Map.Entry<String, List<LinkedHashMap<String, Object>>> e : seed.entrySet()) {
			store.table(e.getKey()).addAll(e.getValue());
		}
		return store;
	}

	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds the row under the next free id (as text) in idKey. */
	public Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		int max = 0;
		for (Map<String, Object> r : table(table)) {
			max = Math.max(max, Integer.parseInt(String.valueOf(r.get(idKey))));
		}
		row.put(idKey, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** Rows of one 1-based page; no page given means all rows. */
	public static <T> List<T> page(List<T> rows, String page) {
		if (page == null) {
			return rows;
		}
		int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	/** A copy of the row with only the given keys (all keys when none are given). */
	public static Map<String, Object> copy(Map<String, Object> row, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		if (keys.length == 0) {
			out.putAll(row);
		}
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	/** Great-circle distance in km between two points given as text latitudes and longitudes. */
	public static double distance(Object lat1, Object lng1, Object lat2, Object lng2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(String.valueOf(lat1)));
			double p2 = Math.toRadians(Double.parseDouble(String.valueOf(lat2)));
			double dl = Math.toRadians(Double.parseDouble(String.valueOf(lng2)) - Double.parseDouble(String.valueOf(lng1)));
			double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
			return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
