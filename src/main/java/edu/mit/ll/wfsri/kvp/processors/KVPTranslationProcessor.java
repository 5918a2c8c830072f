/*
 * Translates the key-value query string of an HTTP GET into a WFS 2.0 GetCapabilities XML request.
 * The process method reads the raw query from the exchange header and splits it into name=value
 * pairs. It keeps service, updateSequence and the three comma-separated list parameters, then
 * builds the XMLBeans document and writes its text as the outgoing body. All request values live
 * in local variables, and the only field is the static logger.
 */
package edu.mit.ll.wfsri.kvp.processors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.opengis.ows.x11.AcceptFormatsType;
import net.opengis.ows.x11.AcceptVersionsType;
import net.opengis.ows.x11.SectionsType;
import net.opengis.wfs.v2.GetCapabilitiesDocument;
import net.opengis.wfs.v2.GetCapabilitiesType;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KVPTranslationProcessor implements Processor {

    private static final Log logger = LogFactory.getLog(KVPTranslationProcessor.class);

    @Override
    public void process(Exchange exchange) throws Exception {

        // A missing query header leaves the array empty, so the result is a bare GetCapabilities
        // whose service is WFS.
        String query = (String) exchange.getIn().getHeader(Exchange.HTTP_QUERY);

        String[] queries = new String[0];

        if (query != null) {
            queries = query.split("\\&");
        }

        String service = "WFS";
        String updateSeq = null;
        // These lists stay null until their parameter first appears, and that later decides
        // whether the matching XML element is created at all.
        List<String> formats = null;
        List<String> versions = null;
        List<String> sections = null;

        for (String q : queries) {
            // Only parts[1] is read, so "a=b=c" yields the value "b". String.split drops trailing
            // empty strings, so "service=" gives one part and is skipped.
            String[] parts = q.split("=");
            // skip parameters that carry no value
            if (parts.length < 2) {
                continue;
            }
            // Names match case-insensitively. For repeated service or updateSequence the last one
            // wins, while list parameters collect every occurrence in order. Comma lists are
            // split: "AcceptVersions=2.0.0,1.1.0" becomes two entries.
            if (parts[0].equalsIgnoreCase("service")) {
                service = parts[1];
            }
            if (parts[0].equalsIgnoreCase("updateSequence")) {
                updateSeq = parts[1];
            }
            if (parts[0].equalsIgnoreCase("AcceptVersions")) {
                if (versions == null) {
                    versions = new ArrayList<>();
                }
                Collections.addAll(versions, parts[1].split(","));
            }
            if (parts[0].equalsIgnoreCase("Sections")) {
                if (sections == null) {
                    sections = new ArrayList<>();
                }
                Collections.addAll(sections, parts[1].split(","));
            }
            if (parts[0].equalsIgnoreCase("AcceptFormats")) {
                if (formats == null) {
                    formats = new ArrayList<>();
                }
                Collections.addAll(formats, parts[1].split(","));
            }
        }

        GetCapabilitiesDocument requestDoc = GetCapabilitiesDocument.Factory.newInstance();
        GetCapabilitiesType req = requestDoc.addNewGetCapabilities();

        if (service != null) {
            req.setService(service);
        }

        if (updateSeq != null) {
            req.setUpdateSequence(updateSeq);
        }

        // An AcceptFormats element is added only when the parameter was present, with one
        // OutputFormat child per value in query order.
        if (formats != null) {
            AcceptFormatsType acceptFormats = req.addNewAcceptFormats();
            for (String f : formats) {
                acceptFormats.addOutputFormat(f);
            }
        }

        if (versions != null) {
            AcceptVersionsType acceptVersions = req.addNewAcceptVersions();

            for (String v : versions) {
                acceptVersions.addVersion(v);
            }
        }

        if (sections != null) {
            SectionsType requestedSections = req.addNewSections();
            for (String s : sections) {
                requestedSections.addSection(s);
            }
        }
        
        // The serialized XML text becomes the body that the route hands to the next endpoint.
        exchange.getOut().setBody(requestDoc.xmlText(), String.class);
    }
}
