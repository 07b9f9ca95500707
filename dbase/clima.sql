-- clima.db: districts, NUTS III with the REH climate parameters, concelhos and freguesias
-- (tables as ClimaDBase creates them). NUTS ids follow the NUTS III (2002) list, whose
-- file_clima_code names the hourly file dbase/clima/<code>.csv.
-- NUTS: reference altitude (m), heating season M (months) and slope a (months/km), degree-days
-- GD (°C.day, base 18 °C) and a (°C.day/km), winter and summer outdoor temperatures (°C) and
-- slopes (°C/km), Gsul (kWh/m2.month), summer solar energy per orientation Isol (kWh/m2),
-- local_longitude (degrees west): Despacho 15793-F/2013, Quadros 04 and 05.
-- Concelho: RCCTE (Decreto-Lei 80/2006) zoning, degree-days, heating season, design summer
-- temperature and daily range; region 4 Norte, 5 Sul (SubRegionsEn).

CREATE TABLE DISTRITO (idTable INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO DISTRITO VALUES (4, 'BRAGANÇA');
INSERT INTO DISTRITO VALUES (11, 'LISBOA');
INSERT INTO DISTRITO VALUES (13, 'PORTO');

CREATE TABLE NUTSIII (idTable INTEGER PRIMARY KEY AUTOINCREMENT, file_clima_code TEXT, name TEXT, Gh INTEGER, Zi_ref INTEGER, Zv_ref INTEGER, M_ref REAL, M_a INTEGER, GD_ref INTEGER, GD_a INTEGER, Text_i_ref REAL, Text_i_a INTEGER, Gsul INTEGER, Text_v_ref REAL, Text_v_a INTEGER, Isol_H INTEGER, Isol_N INTEGER, Isol_NE INTEGER, Isol_E INTEGER, Isol_SE INTEGER, Isol_S INTEGER, Isol_SW INTEGER, Isol_W INTEGER, Isol_NW INTEGER, local_longitude REAL);
INSERT INTO NUTSIII VALUES (4, '4', 'Grande Porto', 1570, 94, 94, 6.2, 2, 1250, 1600, 9.7, -5, 125, 20.9, -4, 780, 210, 300, 420, 390, 330, 390, 420, 300, 8.61);
INSERT INTO NUTSIII VALUES (8, '8', 'Alto Trás-os-Montes', 1640, 691, 691, 8.0, 3, 2015, 1500, 5.2, -7, 140, 21.7, -10, 820, 210, 310, 440, 410, 350, 410, 440, 310, 6.76);
INSERT INTO NUTSIII VALUES (21, '21', 'Grande Lisboa', 1730, 109, 109, 5.3, 2, 1071, 1600, 10.8, -7, 150, 23.0, -4, 830, 220, 310, 440, 410, 340, 410, 440, 310, 9.14);

CREATE TABLE CONCELHO (idTable INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gd INTEGER, winter_zone VARCHAR(5), summer_zone VARCHAR(5), heating_seazon REAL, external_temperature INTEGER, temp_range INTEGER, region INTEGER, idDistrito INTEGER, NUTSIII_id NUMERIC);
INSERT INTO CONCELHO VALUES (402, 'BRAGANÇA', 2850, 'I3', 'V2', 8.0, 33, 15, 4, 4, 8);
INSERT INTO CONCELHO VALUES (1106, 'LISBOA', 1190, 'I1', 'V2', 5.3, 32, 11, 5, 11, 21);
INSERT INTO CONCELHO VALUES (1312, 'PORTO', 1610, 'I2', 'V1', 6.7, 30, 9, 4, 13, 4);

CREATE TABLE FREGUESIA (idTable INTEGER PRIMARY KEY AUTOINCREMENT, idConcelho INTEGER, name TEXT, shortName TEXT, number VARCHAR(10), version INTEGER);
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (402, 'GIMONDE', 'Gimonde', '040212');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (402, 'UNIÃO DAS FREGUESIAS DE SÉ, SANTA MARIA E MEIXEDO', 'Sé, Santa Maria e Meixedo', '040251');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1106, 'AVENIDAS NOVAS', 'Avenidas Novas', '110654');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1106, 'BELÉM', 'Belém', '110656');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1106, 'SANTA MARIA MAIOR', 'Santa Maria Maior', '110666');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1312, 'BONFIM', 'Bonfim', '131202');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1312, 'PARANHOS', 'Paranhos', '131210');
INSERT INTO FREGUESIA (idConcelho, name, shortName, number) VALUES (1312, 'RAMALDE', 'Ramalde', '131211');
