/*
 * Runs the command-line SOAP client against the shared server. Two example requests are copied
 * into a folder and main is pointed at the SOAP route with the producer's credentials. The
 * client's standard output is captured to check that both answers were printed.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertTrue;

import edu.mit.ll.admt.ws.soapclient.WebServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The SOAP client against the running SOAP route.
 */
public class WebServiceClientTest extends ServerTestSupport {

    @Test
    public void theClientSendsEachRequestOfAFolderAndPrintsEachAnswer() throws Exception {
        File folder = new File("target/test-data/client-requests");
        folder.mkdirs();
        for (String request : new String[] { "1_GetCapabilities.xml", "2_DescribeFeatureType.xml" }) {
            // REPLACE_EXISTING lets the test run again over the folder left by an earlier run.
            Files.copy(new File("src/main/resources/examples/requests", request).toPath(), new File(folder, request).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is replaced so the client's printing can be read; the finally block
        // restores it even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            WebServiceClient.main(new String[] { base + "soap", folder.getPath(), PRODUCER, PRODUCER_PASSWORD });
        } finally {
            System.setOut(stdout);
        }
        String answers = printed.toString("UTF-8");
        assertTrue(answers, answers.contains("<wfs:WFS_Capabilities") && answers.contains("DescribeFeatureTypeResponse"));
    }
}
