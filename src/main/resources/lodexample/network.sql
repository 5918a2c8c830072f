-- The example network of the network library (NetworkExample), for the Oracle stand-in: 8 nodes on a
-- 4 x 2 grid joined by level-1 links of cost 1 (7 -> 8 one-way), and a level-2 link 1 - 4 of cost
-- 2.5. Level 1 has two partitions (nodes 1, 2, 5, 6 and 3, 4, 7, 8), level 2 one (nodes 1 and 4).
-- The links' NAME is user data of category 0. Statements end with ";" at the end of a line.
--
--   5 --- 6 --- 7 --> 8
--   |     |     |     |
--   1 --- 2 --- 3 --- 4
--    \_______________/   (level 2)
DROP TABLE IF EXISTS LOD_NODE;
DROP TABLE IF EXISTS LOD_LINK;
DROP TABLE IF EXISTS LOD_PART;
CREATE TABLE LOD_NODE (NODE_ID NUMBER PRIMARY KEY, ACTIVE VARCHAR2(1), GEOMETRY SDO_GEOMETRY);
CREATE TABLE LOD_LINK (LINK_ID NUMBER PRIMARY KEY, START_NODE_ID NUMBER, END_NODE_ID NUMBER, ACTIVE VARCHAR2(1),
  LINK_LEVEL NUMBER, BIDIRECTED VARCHAR2(1), COST NUMBER, NAME VARCHAR2(32), GEOMETRY SDO_GEOMETRY);
CREATE TABLE LOD_PART (NODE_ID NUMBER, PARTITION_ID NUMBER, LINK_LEVEL NUMBER);
-- node n lies at (MOD(n - 1, 4), FLOOR((n - 1) / 4))
INSERT INTO LOD_NODE (NODE_ID, ACTIVE, GEOMETRY)
  SELECT X, 'Y', MDSYS.SDO_GEOMETRY(2001, NULL, MDSYS.SDO_POINT_TYPE(MOD(X - 1, 4), FLOOR((X - 1) / 4), NULL), NULL, NULL)
  FROM SYSTEM_RANGE(1, 8);
INSERT INTO LOD_LINK (LINK_ID, START_NODE_ID, END_NODE_ID, ACTIVE, LINK_LEVEL, BIDIRECTED, COST, NAME, GEOMETRY)
  SELECT id, s, e, 'Y', lvl, bi, cost, name, MDSYS.SDO_GEOMETRY(2002, NULL, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 2, 1),
    MDSYS.SDO_ORDINATE_ARRAY(MOD(s - 1, 4), FLOOR((s - 1) / 4), MOD(e - 1, 4), FLOOR((e - 1) / 4)))
  FROM (VALUES (101, 1, 2, 1, 'Y', 1, 'First St'), (102, 2, 3, 1, 'Y', 1, 'First St'), (103, 3, 4, 1, 'Y', 1, 'First St'),
    (104, 5, 6, 1, 'Y', 1, 'Second St'), (105, 6, 7, 1, 'Y', 1, 'Second St'), (106, 7, 8, 1, 'N', 1, 'Second St'),
    (107, 1, 5, 1, 'Y', 1, 'A Ave'), (108, 2, 6, 1, 'Y', 1, 'B Ave'), (109, 3, 7, 1, 'Y', 1, 'C Ave'),
    (110, 4, 8, 1, 'Y', 1, 'D Ave'), (201, 1, 4, 2, 'Y', 2.5, 'Highway')) AS v(id, s, e, lvl, bi, cost, name);
INSERT INTO LOD_PART (NODE_ID, PARTITION_ID, LINK_LEVEL)
  VALUES (1, 1, 1), (2, 1, 1), (5, 1, 1), (6, 1, 1), (3, 2, 1), (4, 2, 1), (7, 2, 1), (8, 2, 1), (1, 1, 2), (4, 1, 2);
DELETE FROM USER_SDO_NETWORK_METADATA WHERE NETWORK = 'LOD_NET';
INSERT INTO USER_SDO_NETWORK_METADATA (NETWORK, LINK_DIRECTION, NO_OF_HIERARCHY_LEVELS, NODE_TABLE_NAME, NODE_COST_COLUMN,
  NODE_GEOM_COLUMN, LINK_TABLE_NAME, LINK_COST_COLUMN, LINK_GEOM_COLUMN, PARTITION_TABLE_NAME)
  VALUES ('LOD_NET', 'DIRECTED', 2, 'LOD_NODE', NULL, 'GEOMETRY', 'LOD_LINK', 'COST', 'GEOMETRY', 'LOD_PART');
DELETE FROM USER_SDO_NETWORK_USER_DATA WHERE NETWORK = 'LOD_NET';
INSERT INTO USER_SDO_NETWORK_USER_DATA (NETWORK, TABLE_TYPE, DATA_NAME, DATA_TYPE, CATEGORY_ID)
  VALUES ('LOD_NET', 'LINK', 'NAME', 'VARCHAR2', 0);
COMMIT;
