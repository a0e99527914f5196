// Stands in for the school server's app update service: version.do and the apk download.
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class VersionApi {

	static final String DOWNLOAD = "/download/";

	static void register(final Backend b) {
		final Store store = b.store();

		b.on("/cloudlexueserver/ios/android/version.do", new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				Store.Version v = store.version;
				JsonObject o = new JsonObject();
				o.addProperty("version", v.version);
				o.addProperty("url", "http://" + call.host() + DOWNLOAD + v.apk);
				o.addProperty("info", v.info);
				o.addProperty("time", v.time);
				o.addProperty("upgrade", v.upgrade);
				o.addProperty("force", v.force);
				call.json(o);
			}
		});

		b.on(DOWNLOAD + store.version.apk, new Backend.Endpoint() {
			@Override
			public void serve(Call call) throws IOException {
				call.send("application/vnd.android.package-archive", apk(store.version.version));
			}
		});
	}

	/** A small zip named like the apk, carrying the version it was served for. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(version.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

}
