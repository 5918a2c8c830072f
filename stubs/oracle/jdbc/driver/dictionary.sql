-- Part of the Oracle database stand-in in stubs/ (see README): the Oracle dictionary objects the
-- stand-in provides, installed by OracleDataSource on its first connection (idempotent).
-- Statements end with ";" at the end of a line.

-- XML DB: XMLType.existsNode (XMLType columns are CLOBs)
CREATE SCHEMA IF NOT EXISTS XMLTYPE;
CREATE ALIAS IF NOT EXISTS XMLTYPE.EXISTSNODE FOR "oracle.xdb.XMLType.existsNode";
CREATE SCHEMA IF NOT EXISTS UTL_RAW;
CREATE ALIAS IF NOT EXISTS UTL_RAW.CAST_TO_RAW FOR "oracle.jdbc.driver.OracleSql.castToRaw";

-- Spatial (oracle.spatial.geometry.SpatialFunctions): the SDO_GEOMETRY column type, the MDSYS
-- constructors, the operators, SDO_GEOM.RELATE and the concave hulls, SDO_CS.TRANSFORM and the CRS
-- names the code looks up
CREATE DOMAIN IF NOT EXISTS PUBLIC.SDO_GEOMETRY AS GEOMETRY;
CREATE SCHEMA IF NOT EXISTS MDSYS;
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_GEOMETRY DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoGeometry";
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_POINT_TYPE DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoPointType";
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_ELEM_INFO_ARRAY DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoNumberArray";
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_ORDINATE_ARRAY DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoNumberArray";
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_DIM_ELEMENT DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoDimElement";
CREATE ALIAS IF NOT EXISTS MDSYS.SDO_DIM_ARRAY DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoDimArray";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_ANYINTERACT DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoAnyInteract";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_CONTAINS DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoContains";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_INSIDE DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoInside";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_EQUAL DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoEqual";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_TOUCH DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoTouch";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_OVERLAPS DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoOverlaps";
CREATE ALIAS IF NOT EXISTS PUBLIC.SDO_OVERLAPBDYDISJOINT DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.sdoOverlapBdyDisjoint";
CREATE SCHEMA IF NOT EXISTS SDO_GEOM;
CREATE ALIAS IF NOT EXISTS SDO_GEOM.RELATE DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.relate";
CREATE ALIAS IF NOT EXISTS SDO_GEOM.SDO_CONCAVEHULL DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.concaveHull";
CREATE ALIAS IF NOT EXISTS SDO_GEOM.SDO_CONCAVEHULL_BOUNDARY DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.concaveHullBoundary";
CREATE SCHEMA IF NOT EXISTS SDO_CS;
CREATE ALIAS IF NOT EXISTS SDO_CS.TRANSFORM DETERMINISTIC FOR "oracle.spatial.geometry.SpatialFunctions.transform";
CREATE TABLE IF NOT EXISTS MDSYS.SRSNAMESPACE_TABLE (srsnamespace VARCHAR(4000) PRIMARY KEY, sdo_srid INT);
MERGE INTO MDSYS.SRSNAMESPACE_TABLE (srsnamespace, sdo_srid) KEY (srsnamespace) VALUES
  ('EPSG:4326', 4326), ('urn:ogc:def:crs:EPSG::4326', 4326), ('urn:ogc:def:crs:EPSG:6.6:4326', 4326),
  ('http://www.opengis.net/gml/srs/epsg.xml#4326', 4326), ('http://www.opengis.net/def/crs/EPSG/0/4326', 4326),
  ('EPSG:3857', 3857), ('urn:ogc:def:crs:EPSG::3857', 3857), ('urn:ogc:def:crs:EPSG:6.6:3857', 3857),
  ('http://www.opengis.net/gml/srs/epsg.xml#3857', 3857), ('http://www.opengis.net/def/crs/EPSG/0/3857', 3857),
  ('EPSG:32618', 32618), ('urn:ogc:def:crs:EPSG::32618', 32618), ('urn:ogc:def:crs:EPSG:6.6:32618', 32618),
  ('http://www.opengis.net/gml/srs/epsg.xml#32618', 32618), ('http://www.opengis.net/def/crs/EPSG/0/32618', 32618);

-- Object types: the attributes of each type, by position (what CREATE TYPE ... AS OBJECT declares)
CREATE TABLE IF NOT EXISTS PUBLIC.ALL_TYPE_ATTRS (owner VARCHAR(128), type_name VARCHAR(128), attr_name VARCHAR(128),
  attr_type_name VARCHAR(128), attr_no INT, PRIMARY KEY (owner, type_name, attr_no));

-- Dictionary views
CREATE OR REPLACE VIEW PUBLIC.ALL_TABLES AS SELECT table_schema AS owner, table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_type = 'BASE TABLE';
CREATE OR REPLACE VIEW PUBLIC.ALL_TAB_COLS AS SELECT table_schema AS owner, table_name, column_name, data_type, ordinal_position AS column_id FROM INFORMATION_SCHEMA.COLUMNS;

-- Advanced Queuing (AdvancedQueuing)
CREATE SCHEMA IF NOT EXISTS SYS;
CREATE TABLE IF NOT EXISTS SYS.AQ$_QUEUE_TABLES (owner VARCHAR(128), name VARCHAR(128), payload_type VARCHAR(261),
  multiple_consumers BOOLEAN, message_grouping VARCHAR(20), PRIMARY KEY (owner, name));
CREATE TABLE IF NOT EXISTS SYS.AQ$_QUEUES (owner VARCHAR(128), name VARCHAR(128), queue_table VARCHAR(128),
  enqueue_enabled BOOLEAN, dequeue_enabled BOOLEAN, PRIMARY KEY (owner, name));
CREATE TABLE IF NOT EXISTS SYS.AQ$_SUBSCRIBERS (owner VARCHAR(128), queue VARCHAR(128), name VARCHAR(128), rule VARCHAR(4000),
  PRIMARY KEY (owner, queue, name));
CREATE TABLE IF NOT EXISTS SYS.AQ$_CALLBACKS (owner VARCHAR(128), queue VARCHAR(128), callback VARCHAR(261),
  PRIMARY KEY (owner, queue, callback));
CREATE TABLE IF NOT EXISTS SYS.AQ$_MESSAGES (msgid BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, owner VARCHAR(128), queue VARCHAR(128),
  txn_group BIGINT, expiration TIMESTAMP, payload JAVA_OBJECT);
CREATE TABLE IF NOT EXISTS SYS.AQ$_DELIVERIES (msgid BIGINT, consumer VARCHAR(128), PRIMARY KEY (msgid, consumer));
CREATE SCHEMA IF NOT EXISTS DBMS_AQADM;
CREATE ALIAS IF NOT EXISTS DBMS_AQADM.CREATE_QUEUE_TABLE FOR "oracle.jdbc.driver.AdvancedQueuing.createQueueTable";
CREATE ALIAS IF NOT EXISTS DBMS_AQADM.CREATE_QUEUE FOR "oracle.jdbc.driver.AdvancedQueuing.createQueue";
CREATE ALIAS IF NOT EXISTS DBMS_AQADM.START_QUEUE FOR "oracle.jdbc.driver.AdvancedQueuing.startQueue";
CREATE ALIAS IF NOT EXISTS DBMS_AQADM.ADD_SUBSCRIBER FOR "oracle.jdbc.driver.AdvancedQueuing.addSubscriber";
CREATE ALIAS IF NOT EXISTS DBMS_AQADM.REMOVE_SUBSCRIBER FOR "oracle.jdbc.driver.AdvancedQueuing.removeSubscriber";
CREATE SCHEMA IF NOT EXISTS DBMS_AQ;
CREATE ALIAS IF NOT EXISTS DBMS_AQ.REGISTER FOR "oracle.jdbc.driver.AdvancedQueuing.register";

-- Network Data Model (oracle.spatial.network.lod.LODNetworkAdaptorSDO, LODUserDataIOSDO): each
-- network's tables, by the columns the stand-in reads; Workspace Manager's changes of each network
-- (LODNetworkAdaptorWM)
CREATE TABLE IF NOT EXISTS PUBLIC.USER_SDO_NETWORK_METADATA (network VARCHAR(128) PRIMARY KEY,
  link_direction VARCHAR(12), no_of_hierarchy_levels INT, node_table_name VARCHAR(128), node_cost_column VARCHAR(128),
  node_geom_column VARCHAR(128), link_table_name VARCHAR(128), link_cost_column VARCHAR(128), link_geom_column VARCHAR(128),
  partition_table_name VARCHAR(128));
CREATE TABLE IF NOT EXISTS PUBLIC.USER_SDO_NETWORK_USER_DATA (network VARCHAR(128), table_type VARCHAR(12),
  data_name VARCHAR(128), data_type VARCHAR(12), category_id INT DEFAULT 0, PRIMARY KEY (network, table_type, data_name));
CREATE TABLE IF NOT EXISTS PUBLIC.WM_NETWORK_CHANGES (network VARCHAR(128), workspace VARCHAR(128), version BIGINT,
  table_type VARCHAR(4), id BIGINT);
