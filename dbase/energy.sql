-- energy.db: fuels and technical systems (read by net.dalranor.mbdata.reh.DataTypesDBase).
-- Fpu (kWhEP/kWh) and fco2 (kgCO2/kWh) as published in Despacho 15793-D/2013; the Climaespaço
-- factors and the prices (EUR/kWh) as the program's own update steps set them.
-- adeneType: the energy source code exported to the certificate XML (FonteEnergia).

CREATE TABLE ENERGY (idTable INTEGER PRIMARY KEY, name TEXT NOT NULL, Fpu REAL, fco2 REAL, Cost REAL, adeneType INTEGER);
INSERT INTO ENERGY VALUES (1, 'Electricidade', 2.5, 0.144, 0.17, 1);
INSERT INTO ENERGY VALUES (2, 'Gasóleo', 1.0, 0.267, 0.096, 2);
INSERT INTO ENERGY VALUES (3, 'Gás natural', 1.0, 0.202, 0.09, 3);
INSERT INTO ENERGY VALUES (4, 'Gás butano', 1.0, 0.170, 0.156, 4);
INSERT INTO ENERGY VALUES (5, 'Gás propano (garrafa)', 1.0, 0.170, 0.156, 5);
INSERT INTO ENERGY VALUES (6, 'Gás propano (rede)', 1.0, 0.170, 0.156, 6);
INSERT INTO ENERGY VALUES (7, 'Lenha', 1.0, 0.0, 0.05, 7);
INSERT INTO ENERGY VALUES (8, 'Carvão', 1.0, 0.341, 0.05, 8);
INSERT INTO ENERGY VALUES (9, 'Pellets', 1.0, 0.0, 0.05, 9);
INSERT INTO ENERGY VALUES (10, 'Climaespaço - frio', 0.92, 0.0, 0.09, 10);
INSERT INTO ENERGY VALUES (11, 'Climaespaço - calor', 0.93, 0.0, 0.09, 11);
INSERT INTO ENERGY VALUES (12, 'Climaespaço - água quente', 0.93, 0.0, 0.09, 12);
INSERT INTO ENERGY VALUES (13, 'Electricidade (horas de vazio)', 2.5, 0.144, 0.10, 1);
INSERT INTO ENERGY VALUES (14, 'Biomassa sólida', 1.0, 0.0, 0.05, 15);
INSERT INTO ENERGY VALUES (15, 'Biomassa líquida', 1.0, 0.0, 0.05, 16);
INSERT INTO ENERGY VALUES (16, 'Biomassa gasosa', 1.0, 0.0, 0.05, 17);
INSERT INTO ENERGY VALUES (17, 'Solar', 1.0, 0.0, 0.0, 18);
INSERT INTO ENERGY VALUES (18, 'Eólica', 1.0, 0.0, 0.0, 19);
INSERT INTO ENERGY VALUES (19, 'Hídrica', 1.0, 0.0, 0.0, 20);
INSERT INTO ENERGY VALUES (20, 'Electricidade exportada', 2.5, 0.144, 0.0, 1);

-- Technical systems: ids as net.dalranor.mproj.technicsystems.reh.den.TecSystemEn;
-- adeneValue: the equipment type code exported to the certificate XML (TipoEquipamento).
CREATE TABLE TECHNICSYSTEM (idTable INTEGER PRIMARY KEY, name TEXT NOT NULL, adeneValue INTEGER);
INSERT INTO TECHNICSYSTEM VALUES (1, 'Split c/ permuta ar-ar', 1);
INSERT INTO TECHNICSYSTEM VALUES (2, 'Split c/ permuta ar-água', 1);
INSERT INTO TECHNICSYSTEM VALUES (3, 'Multi-Split c/ permuta ar-ar', 2);
INSERT INTO TECHNICSYSTEM VALUES (4, 'Multi-Split c/ permuta ar-água', 2);
INSERT INTO TECHNICSYSTEM VALUES (5, 'VRF c/ permuta ar-ar', 4);
INSERT INTO TECHNICSYSTEM VALUES (6, 'VRF c/ permuta ar-água', 4);
INSERT INTO TECHNICSYSTEM VALUES (7, 'Compacto com permuta ar-ar', 6);
INSERT INTO TECHNICSYSTEM VALUES (8, 'Compacto com permuta ar-água', 6);
INSERT INTO TECHNICSYSTEM VALUES (9, 'Chiller c/ permuta ar-ar', 7);
INSERT INTO TECHNICSYSTEM VALUES (10, 'Chiller c/ permuta ar-água', 7);
INSERT INTO TECHNICSYSTEM VALUES (11, 'Rooftop c/ permuta ar-ar', 8);
INSERT INTO TECHNICSYSTEM VALUES (12, 'Rooftop c/ permuta ar-água', 8);
INSERT INTO TECHNICSYSTEM VALUES (13, 'Bomba de calor', 3);
INSERT INTO TECHNICSYSTEM VALUES (14, 'Caldeira', 9);
INSERT INTO TECHNICSYSTEM VALUES (15, 'Esquentador', 10);
INSERT INTO TECHNICSYSTEM VALUES (16, 'Termoacumulador', 11);
INSERT INTO TECHNICSYSTEM VALUES (17, 'Salamandra', 12);
INSERT INTO TECHNICSYSTEM VALUES (18, 'Recuperador de Calor', 13);
INSERT INTO TECHNICSYSTEM VALUES (19, 'Painel Solar Térmico', 14);
INSERT INTO TECHNICSYSTEM VALUES (20, 'Painel Solar fotovoltaico', 15);
INSERT INTO TECHNICSYSTEM VALUES (21, 'Aerogerador', 16);
INSERT INTO TECHNICSYSTEM VALUES (22, 'Mini-hidrica', 17);
INSERT INTO TECHNICSYSTEM VALUES (23, 'Climaespaço Aquecimento', 18);
INSERT INTO TECHNICSYSTEM VALUES (24, 'Climaespaço Arrefecimento', 18);
INSERT INTO TECHNICSYSTEM VALUES (25, 'Climaespaço AQS', 18);
INSERT INTO TECHNICSYSTEM VALUES (26, 'Resistência Eléctrica', 5);
INSERT INTO TECHNICSYSTEM VALUES (27, 'Outro eléctrico', 19);

-- Functions a system may have: net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn
-- (1 hot water, 2 heating, 3 cooling, 4 solar thermal, 5 pool heating, 6 electricity production).
CREATE TABLE TECHNICSYSTEM_FUNCTION (idSystem INTEGER NOT NULL, idFunction INTEGER NOT NULL);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (1, 2), (1, 3), (2, 1), (2, 2), (2, 3), (3, 2), (3, 3), (4, 1), (4, 2), (4, 3);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (5, 2), (5, 3), (6, 1), (6, 2), (6, 3), (7, 2), (7, 3), (8, 1), (8, 2), (8, 3);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (9, 3), (10, 2), (10, 3), (11, 2), (11, 3), (12, 2), (12, 3);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (13, 1), (13, 2), (13, 3), (13, 5), (14, 1), (14, 2), (14, 5), (15, 1), (16, 1);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (17, 2), (18, 1), (18, 2), (19, 1), (19, 2), (19, 5), (20, 6), (21, 6), (22, 6);
INSERT INTO TECHNICSYSTEM_FUNCTION VALUES (23, 2), (24, 3), (25, 1), (26, 1), (26, 2), (27, 1), (27, 2), (27, 3), (27, 5);

-- Fuels a system may use (ENERGY ids).
CREATE TABLE TECHNICSYSTEM_ENERGY (idSystem INTEGER NOT NULL, idEnergy INTEGER NOT NULL);
INSERT INTO TECHNICSYSTEM_ENERGY VALUES (1, 1), (2, 1), (3, 1), (4, 1), (5, 1), (6, 1), (7, 1), (8, 1), (9, 1), (10, 1), (11, 1), (12, 1);
INSERT INTO TECHNICSYSTEM_ENERGY VALUES (13, 1), (13, 13), (14, 1), (14, 2), (14, 3), (14, 4), (14, 5), (14, 6), (14, 7), (14, 8), (14, 9), (14, 14), (14, 15), (14, 16);
INSERT INTO TECHNICSYSTEM_ENERGY VALUES (15, 3), (15, 4), (15, 5), (15, 6), (16, 1), (16, 13), (16, 3), (17, 7), (17, 8), (17, 9), (17, 14);
INSERT INTO TECHNICSYSTEM_ENERGY VALUES (18, 7), (18, 9), (18, 14), (19, 17), (20, 17), (21, 18), (22, 19);
INSERT INTO TECHNICSYSTEM_ENERGY VALUES (23, 11), (24, 10), (25, 12), (26, 1), (26, 13), (27, 1), (27, 13);
