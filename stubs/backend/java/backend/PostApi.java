// Stands in for the data center behind the posts screens (/datacenter/resource/...): the posts folder's photos and videos, publishing one to the screens, uploads and thumbnails.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;

class PostApi {

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/datacenter/resource/store/getFileListByParams.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				if (call.caller() == null) {
					call.sessionTimeout();
					return;
				}
				JsonArray list = new JsonArray();
				for (Store.PostFile f : store.postFiles) {
					if (f.folderId.equals(call.param("folderId")) && f.type.equals(call.param("type"))) {
						JsonObject o = new JsonObject();
						o.addProperty("id", f.id);
						o.addProperty("fileName", f.fileName);
						o.addProperty("thumbnailPath", "/resource/store/thumbnail.do?id=" + f.id);
						o.addProperty("sync", f.sync);
						list.add(o);
					}
				}
				call.json(list);
			}
		});

		b.on("/datacenter/resource/store/updateFileSync.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				if (call.caller() == null) {
					call.sessionTimeout();
					return;
				}
				Store.PostFile f = file(store, call.param("fileId"));
				if (f == null || call.param("sync") == null) {
					call.text("error");
					return;
				}
				f.sync = call.param("sync");
				call.text("success");
			}
		});

		b.on("/datacenter/resource/storenew/uploadFileForAndroid.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				if (call.caller() == null) {
					call.sessionTimeout();
					return;
				}
				byte[] bytes = call.files().get("fileBody");
				if (bytes == null || call.param("folderId") == null) {
					call.text("false");
					return;
				}
				Store.PostFile f = new Store.PostFile();
				f.id = "u" + (++store.postSeq);
				f.folderId = call.param("folderId");
				f.fileName = call.fileName("fileBody");
				f.type = f.fileName.toLowerCase().endsWith(".mp4") ? "video" : "photo";
				f.sync = "1".equals(call.param("sync")) ? "1" : "0";
				f.content = Base64.getEncoder().encodeToString(bytes);
				store.postFiles.add(f);
				call.text("true");
			}
		});

		// a photo's thumbnail is the photo; a video's its picture, when the data center has one
		b.on("/datacenter/resource/store/thumbnail.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.PostFile f = file(store, call.param("id"));
				String image = f == null ? null : "photo".equals(f.type) ? f.content : f.thumb;
				if (image == null) {
					call.text("");
					return;
				}
				call.send("image/png", Base64.getDecoder().decode(image));
			}
		});
	}

	private static Store.PostFile file(Store store, String id) {
		for (Store.PostFile f : store.postFiles) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

}
