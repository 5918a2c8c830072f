package edu.mit.ll.wfsri.admin;

/**
 * Negative codes that registerFeatureType returns instead of an id. The -200xx values are what
 * extractOraError yields from an "ORA-200xx:" message, with the minus sign kept. The -10x values
 * mark local read or parse failures.
 */
public class AdministratorConstants {

  // WFS-T FeatureProducer Manager error codes
  public static final int INVALID_PRODUCER_ID = -20021;
  public static final int FEATURE_NAME_NOT_UNIQUE = -20022;
  public static final int INVALID_DATA_SOURCE = -20023;
  public static final int INVALID_PRIMARY_KEY_COLUMN = -20024;
  public static final int INVALID_SPATIAL_COLUMN = -20025;
  public static final int USER_ALREADY_EXISTS = -20026;
  public static final int GML_VERSION_NOT_SUPPORTED = -20027;
  public static final int INSUFFICIENT_PRIVILEGES = -20028;
  public static final int SRS_NAME_INVALID = -20029;

  // FeatureProducer Administrator error codes
  public static final int READ_DESCRIBE_FEATURETYPE_ERR = -101; // Cannot read describeFeaturetype file.
  public static final int READ_FEATURETYPE_DESC_ERR = -102;     // Cannot read featuetype description file.
  public static final int NUMBER_FORMAT_EXCEPTION = -103;       // NumberFormatException thrown.
  public static final int STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION = -104; // StringIndexOutOfBoundsException thrown.

  // WFS-T FeatureProducer Manager column definition data types
  public final static int OTHER = 0;
  public final static int SPATIAL = 1;
  public final static int TEMPORAL = 2;
  public final static int NUMERIC = 3;
  public final static int CHARACTER = 4;
}
