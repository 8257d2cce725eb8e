import java.net.InetSocketAddress;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves examples/webapp, whose page uses the Flow4J link and param tags, in Jetty with JSP.
 * Argument: the port (default 8080); 0 picks a free one.
 */
public class Flow4JTagsExample {

	 public static Server start(int port) throws Exception {
		  Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		  // annotation scanning starts the JSP engine
		  Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		  WebAppContext webapp = new WebAppContext("examples/webapp", "/example");
		  // the tags and their TLD (META-INF/flow4j.tld) come from target/classes, not from WEB-INF/lib
		  webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*");
		  server.setHandler(webapp);
		  server.start();
		  return server;
	 }

	 public static void main(String[] args) throws Exception {
		  Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		  System.out.println("Open " + server.getURI() + "/index.jsp or " + server.getURI() + "/flows/shop/cart");
		  server.join();
	 }
}
