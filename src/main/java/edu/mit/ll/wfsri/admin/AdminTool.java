/*
 * Runs one administration command from the command line against a DataSource taken from the
 * wfs-datasource.xml Spring context. main hands the arguments to run, which picks a branch from
 * the first two words and the exact argument count. The chosen branch calls the matching producer,
 * feature table or feature type administrator and returns text that main prints. An unmatched
 * command throws IllegalArgumentException carrying the usage text, which main prints to standard
 * error before exiting with status 2.
 */
package edu.mit.ll.wfsri.admin;

import edu.mit.ll.wfsri.admin.featuretable.FeatureTableAdministrator;

import java.io.File;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The admin tool: one command per administration job, run on the database configured for the WFS
 * server (wfs-datasource.xml).
 */
public class AdminTool {

    private static final String USAGE = "usage: AdminTool command\n"
            + "  producer register NAME PASSWORD | authenticate NAME PASSWORD | list | revise ID true|false | unregister ID\n"
            + "  featuretable create XSD_RESOURCE | create PRODUCER XSD_FILE | list PRODUCER\n"
            + "  featuretype register PROPERTIES | list";

    /**
     * Shared by every administrator that run creates; each call to run builds new administrators
     * over it.
     */
    private final DataSource datasource;

    public AdminTool(DataSource datasource) {
        this.datasource = datasource;
    }

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("wfs-datasource.xml");
        try {
            System.out.println(new AdminTool(context.getBean(DataSource.class)).run(args));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
        } finally {
            context.close();
        }
    }

    /**
     * Runs one command and returns what it prints.
     */
    public String run(String... args) throws Exception {
        // With fewer than two arguments the job is empty and matches no branch, so "producer"
        // alone ends in the usage error.
        String job = args.length < 2 ? "" : args[0] + " " + args[1];
        ProducerAdministrator producers = new ProducerAdministrator(datasource);
        FeatureTypeAdministrator featuretypes = new FeatureTypeAdministrator(datasource);
        // Argument counts must match exactly, so "producer register NAME" with three arguments
        // falls through every branch to the usage error.
        if (job.equals("producer register") && args.length == 4) {
            return "producer id: " + producers.registerProducer(args[2], args[3]);
        } else if (job.equals("producer authenticate") && args.length == 4) {
            // Prints the authentication result followed by the role looked up for the same name.
            return producers.authenticateProducer(args[2], args[3]) + ", role: " + producers.retrieveProducerRole(args[2]);
        } else if (job.equals("producer list") && args.length == 2) {
            StringBuilder out = new StringBuilder("id\tname\tactive");
            for (Producer p : producers.retrieveAllProducers()) {
                out.append('\n').append(p.getProducerId()).append('\t').append(p.getProducerName()).append('\t').append(p.getProducerActive());
            }
            return out.toString();
        } else if (job.equals("producer revise") && args.length == 4) {
            return "revised: " + producers.reviseProducer(Integer.parseInt(args[2]), Boolean.parseBoolean(args[3]));
        } else if (job.equals("producer unregister") && args.length == 3) {
            producers.unregisterProducer(Integer.parseInt(args[2]));
            return "unregistered " + args[2];
        } else if (job.equals("featuretable create") && args.length == 3) {
            new FeatureTableAdministrator(datasource).reifyFeatureTable(args[2]);
            return "created the tables of " + args[2];
        } else if (job.equals("featuretable create") && args.length == 4) {
            new FeatureTableAdministrator(datasource).reifyFeatureTable(args[2], new File(args[3]));
            return "created the tables of " + args[3];
        } else if (job.equals("featuretable list") && args.length == 3) {
            return "tables: " + new FeatureTableAdministrator(datasource).retrieveDBSchemas(args[2]);
        } else if (job.equals("featuretype register") && args.length == 3) {
            return "feature type id: " + featuretypes.registerFeatureType(new RegisterFeatureType(args[2], datasource));
        } else if (job.equals("featuretype list") && args.length == 2) {
            StringBuilder out = new StringBuilder("id\tproducer\tfeature type\ttable\tfeatures\tlast insert\tsubscribers");
            List<FeatureType> list = featuretypes.retrieveAllFeatureTypes();
            for (FeatureType t : list) {
                // Statistics are fetched separately for each listed feature type; each row shows
                // the type as {namespace}name and its table as schema.table.
                FeatureTypeStatistics stats = featuretypes.retrieveFeaturetypeStats(t);
                out.append('\n').append(t.getFeaturetypeId()).append('\t').append(t.getProducerName())
                        .append("\t{").append(t.getNamespaceURL()).append('}').append(t.getFeaturetypeName())
                        .append('\t').append(t.getSchemaName()).append('.').append(t.getTableName())
                        .append('\t').append(stats.getNumOfFeatures()).append('\t').append(stats.getLastInsertDateTime())
                        .append('\t').append(stats.getNumOfSubscribers());
            }
            return out.toString();
        }
        throw new IllegalArgumentException(USAGE);
    }

}
