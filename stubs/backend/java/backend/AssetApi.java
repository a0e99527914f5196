// Stands in for the school's asset system (zc/queryAssetInfo.do): an asset's code gives the asset, a room's code the assets in the room, a page at a time.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AssetApi {

	/** The fields the app shows; those an asset lacks go out empty. */
	static final String[] FIELDS = { "lsh", "sbmc", "roomName", "teacher", "teacherName", "department", "departmentName", "xkjbmmc",
			"gzrq", "dj", "sfjrkdzc", "pp", "yqdm", "gcclf", "jldw", "rksj", "zjjbr", "ggxh", "gdzcbh", "zjfs", "jhczyf", "kch", "bz",
			"ctsbkch", "gys", "zjpdh" };
	static final int PAGE = 10;

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/lexueserver/zc/queryAssetInfo.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				if (call.caller() == null) {
					call.sessionTimeout();
					return;
				}
				String code = call.param("lsh");
				List<Store.Asset> room = new ArrayList<Store.Asset>();
				for (Store.Asset a : store.assets) {
					if (a.fields.get("lsh").equals(code)) {
						// the asset's fields, and again under "value": the app's screens read either shape
						JsonObject reply = json(a);
						reply.add("value", json(a));
						call.json(reply);
						return;
					}
					if (a.room.equals(code)) {
						room.add(a);
					}
				}
				if (room.isEmpty()) {
					call.text("");
					return;
				}
				// a page of the room's assets; past the last one an empty page
				int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
				JsonArray value = new JsonArray();
				for (int i = (page - 1) * PAGE; i < room.size() && i < page * PAGE; i++) {
					value.add(json(room.get(i)));
				}
				JsonObject reply = new JsonObject();
				reply.add("value", value);
				call.json(reply);
			}
		});
	}

	private static JsonObject json(Store.Asset a) {
		JsonObject o = new JsonObject();
		for (String f : FIELDS) {
			o.addProperty(f, a.fields.containsKey(f) ? a.fields.get(f) : "");
		}
		return o;
	}

}
