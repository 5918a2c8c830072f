package edu.mit.ll.wfsri;

import edu.mit.ll.wfsri.admin.AdminTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.sql.DataSource;

import org.apache.activemq.broker.BrokerService;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the WFS server (META-INF/spring/wfs-server.xml) once per test run, on a free port of
 * localhost with an in-memory database and notifications over JMS to an ActiveMQ broker, and sets
 * up the example producer, feature table and feature type with the admin tool.
 */
public abstract class ServerTestSupport {

    protected static final String PRODUCER = "producer1";
    protected static final String PRODUCER_PASSWORD = "producer1pw";

    /** http://localhost:port/wfs/ */
    protected static String base;
    protected static ClassPathXmlApplicationContext server;
    protected static DataSource datasource;
    /** The ActiveMQ broker of the notifications, JMS transport */
    protected static BrokerService broker;

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        int port = freePort();
        base = "http://localhost:" + port + "/wfs/";
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + freePort());
        broker.start();
        System.setProperty("wfs.transportFactory", "edu.mit.ll.wsn.transport.providers.JMSTransportFactory");
        System.setProperty("wfs.broker.port", String.valueOf(broker.getTransportConnectors().get(0).getConnectUri().getPort()));
        System.setProperty("wfs.subscription.minDuration", "1");
        System.setProperty("wfs.port", String.valueOf(port));
        System.setProperty("wfs.url", base + "soap");
        System.setProperty("wfs.dataDir", "target/test-data");
        System.setProperty("wfs.db.url", "jdbc:h2:mem:wfs;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/sql/wfsri_install.sql'");
        server = new ClassPathXmlApplicationContext("META-INF/spring/wfs-server.xml");
        datasource = server.getBean("dataSource", DataSource.class);
        AdminTool admin = new AdminTool(datasource);
        admin.run("producer", "register", PRODUCER, PRODUCER_PASSWORD);
        admin.run("featuretable", "create", "examples/flights/FlightTable.xml");
        admin.run("featuretype", "register", "examples/flights/Flight.properties");
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The answer to an HTTP POST of the body to base + path (or to path if it is a URL). */
    protected static String post(String path, String body) throws IOException {
        return request("POST", path, body);
    }

    /**
     * The answer to a SOAP 1.1 request to base + path (or to path if it is a URL) with the body and a
     * WS-Security header (UsernameToken with the password as text, and a Timestamp of five minutes).
     */
    protected static String soap(String path, String user, String password, String body) throws IOException {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        return post(path, "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Header>"
                + "<wsse:Security xmlns:wsse='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'"
                + " xmlns:wsu='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd'>"
                + "<wsu:Timestamp><wsu:Created>" + now + "</wsu:Created><wsu:Expires>" + now.plusSeconds(300) + "</wsu:Expires></wsu:Timestamp>"
                + "<wsse:UsernameToken><wsse:Username>" + user + "</wsse:Username><wsse:Password Type='http://docs.oasis-open.org/wss/2004/01/"
                + "oasis-200401-wss-username-token-profile-1.0#PasswordText'>" + password + "</wsse:Password></wsse:UsernameToken>"
                + "</wsse:Security></s:Header><s:Body>" + body + "</s:Body></s:Envelope>");
    }

    /** The answer to an HTTP request to base + path (or to path if it is a URL); an error status still gives its body. */
    protected static String request(String method, String path, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(new URL(base), path).openConnection();
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
            in.close();
        }
        return answer.toString("UTF-8");
    }
}
