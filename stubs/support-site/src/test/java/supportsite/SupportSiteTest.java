package supportsite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The site's rules: a verification number counts once, a service request needs a description. */
class SupportSiteTest {

	private static String call(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
		}
		return out.toString("UTF-8");
	}

	@Test
	void verificationNumberCountsOnceAndRequestsNeedADescription() throws Exception {
		SupportSite site = new SupportSite(Files.createTempDirectory("site").toFile());
		String base = "http://127.0.0.1:" + site.start(0);
		try {
			Matcher m = Pattern.compile("Verification number: (\\d{5})").matcher(call(base + "/support/docview.wss?uid=swg21268540", null));
			assertTrue(m.find());
			String post = "rs=0&uid=swg21268540&sec=" + m.group(1) + "&comment=ISA Feedback Body: <br>Rating: 4";
			assertTrue(call(base + "/support/docfb.wss", post).contains("Thank you for taking the time"));
			assertTrue(call(base + "/support/docfb.wss", post).contains("not given out"));

			assertTrue(call(base + "/support/servicerequest/open", "product=Server&severity=2&description=").contains("Describe the problem"));
			assertTrue(call(base + "/support/servicerequest/open", "product=Server&severity=2&description=Hangs").contains("<b>10001</b> is open"));
			String list = call(base + "/support/servicerequest/update", "number=10001&note=Dumps+sent");
			assertTrue(list.contains("Dumps sent") && list.contains("Updated"), list);
			assertEquals(1, call(base + "/support/search?q=heap+dumps", null).split("docview.wss").length - 1);
		} finally {
			site.stop();
		}
	}
}
