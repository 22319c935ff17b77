-- Stand-in settings of the program (SYSTEM_CONTROL2, as its entity SystemControl2 maps it) that point it at the stand-ins on this machine; ? is the program's work folder, ${cat.rest.port} the REST stand-in's port.
CREATE TABLE IF NOT EXISTS SYSTEM_CONTROL2 (systemControlUID BIGINT NOT NULL, sysKey VARCHAR(255), SYSVALUE VARCHAR(255), PRIMARY KEY (systemControlUID));
MERGE INTO SYSTEM_CONTROL2 (systemControlUID, sysKey, SYSVALUE) KEY (sysKey) VALUES (1000001, 'dmgrUrl', 'localhost');
MERGE INTO SYSTEM_CONTROL2 (systemControlUID, sysKey, SYSVALUE) KEY (sysKey) VALUES (1000002, 'dmgrSoapPort', '8879');
MERGE INTO SYSTEM_CONTROL2 (systemControlUID, sysKey, SYSVALUE) KEY (sysKey) VALUES (1000003, 'restHostnameAndProtocol', 'https://localhost:${cat.rest.port}');
MERGE INTO SYSTEM_CONTROL2 (systemControlUID, sysKey, SYSVALUE) KEY (sysKey) VALUES (1000004, 'contentTransferDirectory', ?);
MERGE INTO SYSTEM_CONTROL2 (systemControlUID, sysKey, SYSVALUE) KEY (sysKey) VALUES (1000005, 'restAuthenticationType', 'basic');
