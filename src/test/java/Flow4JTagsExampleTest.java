import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Renders the example page with the Flow4J tags in Jetty and checks the links they build. */
public class Flow4JTagsExampleTest {

	 private static Server server;

	 @BeforeClass
	 public static void startJetty() throws Exception {
		  server = Flow4JTagsExample.start(0);
	 }

	 @AfterClass
	 public static void stopJetty() throws Exception {
		  server.stop();
	 }

	 private static HttpURLConnection get(String path, String cookie) throws Exception {
		  HttpURLConnection connection = (HttpURLConnection) new URL(server.getURI() + path).openConnection();
		  if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
		  assertEquals(200, connection.getResponseCode());
		  return connection;
	 }

	 private static List<String> links(HttpURLConnection connection) throws Exception {
		  try (InputStream in = connection.getInputStream()) {
				Matcher m = Pattern.compile("<a href=\"([^\"]*)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
				List<String> links = new ArrayList<>();
				while (m.find())
					 links.add(m.group(1));
				return links;
		  }
	 }

	 @Test
	 public void linksClimbPerExtraLevelCarryParametersAndEncodeTheSession() throws Exception {
		  // below the flow path: "../" per level beyond the first two; a new session goes into the URL
		  HttpURLConnection deep = get("/flows/shop/cart", null);
		  String cookie = deep.getHeaderField("Set-Cookie").split(";")[0];
		  String session = ";jsessionid=" + cookie.substring(cookie.indexOf('=') + 1);
		  assertEquals(Arrays.asList("../../flows/Start+Flow" + session + "?a=1&amp;b=x%26y",
					 "../../other/Start+Flow" + session + "?a=1", "flows/Start+Flow" + session), links(deep));

		  // at the context root no level is climbed; a session sent as a cookie stays out of the URL
		  assertEquals(Arrays.asList("flows/Start+Flow?a=1&amp;b=x%26y", "other/Start+Flow?a=1", "flows/Start+Flow"),
					 links(get("/index.jsp", cookie)));
	 }
}
