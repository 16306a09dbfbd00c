// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: it opens the URL's
// stream as the real one does, without tracing it.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

	public static InputStream openStream(URL url) throws IOException {
		return url.openStream();
	}
}
