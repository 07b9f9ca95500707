-- dtherm.db: the default data base (copied to LOCAL_PATH/dbase on the first start). Tables as the
-- code creates them (mbdata.*DBase, at data base version 17: no update step runs on it); the code
-- creates the tables left out here when it first needs them. Groups: <table>_G, top level
-- idParent -1.
PRAGMA user_version = 17;

-- Frames, glass, window solutions (WindowsDBase)
CREATE TABLE FRAME_MATERIAL (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,id VARCHAR(10) UNIQUE ,name TEXT NULL ,ud TINYINT(1) NULL);
-- ids M1..M5 carry the default frame U of Frame.getFrameU (2.5, 5.9, 2.8, 2.2, 0 W/m2.°C)
INSERT INTO FRAME_MATERIAL (id, name, ud) VALUES ('M1', 'Madeira', 0), ('M2', 'Metálico sem corte térmico', 0), ('M3', 'Metálico com corte térmico', 0), ('M4', 'Plástico (PVC)', 0), ('M5', 'Outro', 0);

CREATE TABLE FRAME_MASTER_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO FRAME_MASTER_G VALUES (1, 'Caixilharia metálica', -1), (2, 'Caixilharia de madeira', -1), (3, 'Caixilharia de PVC', -1);
-- val: glazed fraction Fg; uf -1: the frame material's default U
CREATE TABLE FRAME_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,str TEXT NULL ,id VARCHAR(10) NULL UNIQUE,val REAL NULL ,uf REAL DEFAULT ( -1 ),material VARCHAR(10) NULL ,type INTEGER NULL ,ud TINYINT(1) NULL ,groups INTEGER NULL);
INSERT INTO FRAME_MASTER (name, str, id, val, uf, material, type, ud, groups) VALUES ('Caixilharia metálica sem corte térmico', 'caixilharia metálica sem corte térmico', 'FR1', 0.70, -1, 'M2', 1, 0, 1);
INSERT INTO FRAME_MASTER (name, str, id, val, uf, material, type, ud, groups) VALUES ('Caixilharia metálica com corte térmico', 'caixilharia metálica com corte térmico', 'FR2', 0.70, -1, 'M3', 1, 0, 1);
INSERT INTO FRAME_MASTER (name, str, id, val, uf, material, type, ud, groups) VALUES ('Caixilharia de madeira', 'caixilharia de madeira', 'FR3', 0.65, -1, 'M1', 1, 0, 2);
INSERT INTO FRAME_MASTER (name, str, id, val, uf, material, type, ud, groups) VALUES ('Caixilharia de PVC', 'caixilharia de PVC', 'FR4', 0.65, -1, 'M4', 1, 0, 3);

CREATE TABLE GLASS_MASTER_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO GLASS_MASTER_G VALUES (1, 'Vidros simples', -1), (2, 'Vidros duplos', -1);
-- g: solar factor at normal incidence; uw: U of the glass (W/m2.°C); mass kg/m2; type GlassTypeEn
CREATE TABLE GLASS_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,g FLOAT NULL ,uw FLOAT NULL ,mass FLOAT NULL ,type INTEGER NULL ,id VARCHAR(10) NULL ,glassJunction INTEGER DEFAULT(1) ,junctionPsi FLOAT DEFAULT(0.06) ,lowEmiss TINYINT(1) DEFAULT(0) ,ud TINYINT(1) NULL ,groups INTEGER NULL);
INSERT INTO GLASS_MASTER (name, str, g, uw, mass, type, id, glassJunction, junctionPsi, lowEmiss, ud, groups) VALUES ('Vidro simples incolor 4 mm', 'vidro simples incolor de 4 mm', 0.88, 5.8, 10, 1, 'V1', 1, 0.0, 0, 0, 1);
INSERT INTO GLASS_MASTER (name, str, g, uw, mass, type, id, glassJunction, junctionPsi, lowEmiss, ud, groups) VALUES ('Vidro duplo incolor 4+16+4 mm', 'vidro duplo incolor de 4 mm + caixa de ar de 16 mm + 4 mm', 0.78, 2.7, 20, 2, 'V2', 1, 0.06, 0, 0, 2);
INSERT INTO GLASS_MASTER (name, str, g, uw, mass, type, id, glassJunction, junctionPsi, lowEmiss, ud, groups) VALUES ('Vidro duplo baixo emissivo 4+16+4 mm', 'vidro duplo de 4 mm com camada de baixa emissividade + caixa de ar de 16 mm + 4 mm', 0.60, 1.6, 20, 2, 'V3', 2, 0.05, 1, 0, 2);

CREATE TABLE WINSOL_MASTER_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO WINSOL_MASTER_G VALUES (1, 'Janelas metálicas', -1), (2, 'Janelas de PVC', -1);
-- Uw (W/m2.°C) per opening (fixed, swivel, run) and night protection: 1 none, 2 opaque curtain,
-- 3 high permeability, 4 low permeability
CREATE TABLE WINSOL_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,glass VARCHAR(10) NULL ,id VARCHAR(10) NULL ,frame VARCHAR(10) NULL ,ud TINYINT(1) NULL ,is_only_one_u TINYINT(1) NULL ,u_all REAL NULL ,is_harcoded_G TINYINT(1) NULL ,is_hardcoded_Fg TINYINT(1) NULL ,hardcoded_Fg REAL NULL ,hardcoded_G REAL NULL ,fixed_Uw1 REAL NULL ,fixed_Uw2 REAL NULL ,fixed_Uw3 REAL NULL ,fixed_Uw4 REAL NULL ,swivel_Uw1 REAL NULL ,swivel_Uw2 REAL NULL ,swivel_Uw3 REAL NULL ,swivel_Uw4 REAL NULL ,run_Uw1 REAL NULL ,run_Uw2 REAL NULL ,run_Uw3 REAL NULL ,run_Uw4 REAL NULL ,iso10077_1 TINYINT(1) DEFAULT(0),groups INTEGER NULL);
INSERT INTO WINSOL_MASTER (name, str, glass, id, frame, ud, is_only_one_u, u_all, is_harcoded_G, is_hardcoded_Fg, hardcoded_Fg, hardcoded_G, fixed_Uw1, fixed_Uw2, fixed_Uw3, fixed_Uw4, swivel_Uw1, swivel_Uw2, swivel_Uw3, swivel_Uw4, run_Uw1, run_Uw2, run_Uw3, run_Uw4, iso10077_1, groups) VALUES ('Janela metálica sem corte térmico e vidro simples', 'caixilharia metálica sem corte térmico com vidro simples incolor', 'V1', 'WS1', 'FR1', 0, 0, -1, 0, 0, 0, 0, 5.9, 4.8, 4.4, 4.0, 6.2, 5.0, 4.5, 4.1, 6.5, 5.1, 4.6, 4.2, 0, 1);
INSERT INTO WINSOL_MASTER (name, str, glass, id, frame, ud, is_only_one_u, u_all, is_harcoded_G, is_hardcoded_Fg, hardcoded_Fg, hardcoded_G, fixed_Uw1, fixed_Uw2, fixed_Uw3, fixed_Uw4, swivel_Uw1, swivel_Uw2, swivel_Uw3, swivel_Uw4, run_Uw1, run_Uw2, run_Uw3, run_Uw4, iso10077_1, groups) VALUES ('Janela metálica com corte térmico e vidro duplo', 'caixilharia metálica com corte térmico com vidro duplo incolor', 'V2', 'WS2', 'FR2', 0, 0, -1, 0, 0, 0, 0, 3.3, 2.9, 2.8, 2.6, 3.4, 3.0, 2.9, 2.7, 3.6, 3.1, 3.0, 2.8, 0, 1);
INSERT INTO WINSOL_MASTER (name, str, glass, id, frame, ud, is_only_one_u, u_all, is_harcoded_G, is_hardcoded_Fg, hardcoded_Fg, hardcoded_G, fixed_Uw1, fixed_Uw2, fixed_Uw3, fixed_Uw4, swivel_Uw1, swivel_Uw2, swivel_Uw3, swivel_Uw4, run_Uw1, run_Uw2, run_Uw3, run_Uw4, iso10077_1, groups) VALUES ('Janela de PVC e vidro duplo baixo emissivo', 'caixilharia de PVC com vidro duplo baixo emissivo', 'V3', 'WS3', 'FR4', 0, 0, -1, 0, 0, 0, 0, 2.2, 2.0, 1.9, 1.8, 2.3, 2.1, 2.0, 1.9, 2.4, 2.2, 2.1, 1.9, 0, 2);

-- Shading devices: position ProtectionPositionEn (1 interior, 3 exterior), occ_type
-- NOcclusionISO10077En, shutterType ShutterTypeISO10077En, rsh (m2.°C/W); elements: solar factor
-- of glass with the device, per colour (1 clear, 2 average, 3 dark) and glass type (1 simple, 2 double)
CREATE TABLE SHADING_MASTER_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO SHADING_MASTER_G VALUES (1, 'Protecções exteriores', -1), (2, 'Protecções interiores', -1);
CREATE TABLE SHADING_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,position INT(11) NULL ,id VARCHAR(10) NULL ,ud TINYINT(1) NULL ,mobile TINYINT(1) NULL ,groups INT(11) NULL,rsh REAL DEFAULT(0),shutterType INTEGER DEFAULT(2),occ_type INT DEFAULT ( 1 ) );
INSERT INTO SHADING_MASTER VALUES (1, 'Portada de madeira ou plástico sem isolamento térmico', 'portada exterior de madeira ou plástico', 3, 'P1', 0, 1, 1, 0.22, 3, 4);
INSERT INTO SHADING_MASTER VALUES (2, 'Réguas plásticas sem isolamento térmico', 'persiana exterior de réguas plásticas', 3, 'P3', 0, 1, 1, 0.22, 3, 4);
INSERT INTO SHADING_MASTER VALUES (3, 'Cortinas opacas', 'cortinas interiores opacas', 1, 'P10', 0, 1, 2, 0.09, 2, 2);
INSERT INTO SHADING_MASTER VALUES (4, 'Estore veneziano de lâminas metálicas', 'estore veneziano interior de lâminas metálicas', 1, 'P12', 0, 1, 2, 0.01, 2, 1);
CREATE TABLE SHADING_ELEMENT (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,colour INTEGER NULL ,value REAL NULL ,glass_type INTEGER NULL ,opaque TINYINT(1) NULL ,idParent INTEGER NULL);
INSERT INTO SHADING_ELEMENT (colour, value, glass_type, opaque, idParent) VALUES (1, 0.04, 1, 1, 1), (1, 0.03, 2, 1, 1), (2, 0.05, 1, 1, 1), (2, 0.04, 2, 1, 1), (3, 0.06, 1, 1, 1), (3, 0.05, 2, 1, 1);
INSERT INTO SHADING_ELEMENT (colour, value, glass_type, opaque, idParent) VALUES (1, 0.07, 1, 0, 2), (1, 0.04, 2, 0, 2), (2, 0.10, 1, 0, 2), (2, 0.07, 2, 0, 2), (3, 0.13, 1, 0, 2), (3, 0.09, 2, 0, 2);
INSERT INTO SHADING_ELEMENT (colour, value, glass_type, opaque, idParent) VALUES (1, 0.33, 1, 0, 3), (1, 0.37, 2, 0, 3), (2, 0.44, 1, 0, 3), (2, 0.46, 2, 0, 3), (3, 0.54, 1, 0, 3), (3, 0.56, 2, 0, 3);
INSERT INTO SHADING_ELEMENT (colour, value, glass_type, opaque, idParent) VALUES (1, 0.45, 1, 0, 4), (1, 0.47, 2, 0, 4), (2, 0.56, 1, 0, 4), (2, 0.59, 2, 0, 4), (3, 0.65, 1, 0, 4), (3, 0.69, 2, 0, 4);

-- Envelope materials and solutions (SurroundingsDBase): ctherm is the conductivity (W/m.°C), or
-- the thermal resistance (m2.°C/W) of a fixed-width material; mass kg/m3 (fixed width: kg/m2);
-- inter: the value of the unit named in the general row
CREATE TABLE SURROUNDING_MATERIAL_GENERAL_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO SURROUNDING_MATERIAL_GENERAL_G VALUES (1, 'Revestimentos', -1), (2, 'Betões', -1), (3, 'Isolantes térmicos', -1), (4, 'Alvenarias', -1), (5, 'Tijolo furado', 4);
CREATE TABLE SURROUNDING_MATERIAL_GENERAL (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,unit_name TEXT NULL ,unit_code TEXT NULL ,groups INTEGER NULL);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (1, 'argamassa e reboco tradicional', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 1);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (2, 'betão normal', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 2);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (3, 'poliestireno expandido extrudido (XPS)', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 3);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (4, 'poliestireno expandido moldado (EPS)', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 3);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (5, 'lã mineral (MW)', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 3);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (6, 'parede de tijolo furado', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'espessura', 'cm', 5);
INSERT INTO SURROUNDING_MATERIAL_GENERAL VALUES (7, 'gesso cartonado', '(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)', 'massa volúmica', 'kg/m³', 1);
CREATE TABLE SURROUNDING_MATERIAL_SITENS (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,idGenMaterial INTEGER, inter TEXT NULL ,ud TINYINT(1) NULL ,id VARCHAR(10) NULL ,ctherm REAL NULL ,thickness REAL NULL ,mass REAL NULL ,fixed_width TINYINT(1) NULL);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (1, '1800-2000', 0, 'M1', 1.30, 0.02, 1900, 0);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (2, '2300-2600', 0, 'M2', 2.00, 0.20, 2450, 0);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (3, '25-40', 0, 'M3', 0.037, 0.04, 32, 0);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (4, '15-20', 0, 'M4', 0.040, 0.06, 18, 0);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (5, '30-100', 0, 'M5', 0.040, 0.05, 60, 0);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (6, '11', 0, 'M6', 0.27, 0.11, 100, 1);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (6, '15', 0, 'M7', 0.39, 0.15, 130, 1);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (6, '22', 0, 'M8', 0.52, 0.22, 180, 1);
INSERT INTO SURROUNDING_MATERIAL_SITENS (idGenMaterial, inter, ud, id, ctherm, thickness, mass, fixed_width) VALUES (7, '750-900', 0, 'M9', 0.25, 0.0125, 825, 0);

-- soltype: SurroundingSolutionTypeEn; layers from outside to inside (n_order), thickness in m
CREATE TABLE SURRSOL_MASTER_G (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,idParent INTEGER NULL);
INSERT INTO SURRSOL_MASTER_G VALUES (1, 'Paredes', -1), (2, 'Paredes duplas', 1), (3, 'Paredes simples', 1), (4, 'Coberturas', -1), (5, 'Pavimentos', -1);
CREATE TABLE SURRSOL_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL ,id VARCHAR(10) NULL ,soltype INTEGER DEFAULT ( 1 ) ,groups INTEGER NULL);
INSERT INTO SURRSOL_MASTER VALUES (1, 'Parede dupla de tijolo com isolamento na caixa de ar', '(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != ''-'') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)', 0, 'PD1', 7, 2);
INSERT INTO SURRSOL_MASTER VALUES (2, 'Parede simples de betão com isolamento pelo exterior (ETICS)', '(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != ''-'') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)', 0, 'PS1', 2, 3);
INSERT INTO SURRSOL_MASTER VALUES (3, 'Cobertura horizontal de betão com XPS pelo exterior', '(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != ''-'') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)', 0, 'CH1', 17, 4);
INSERT INTO SURRSOL_MASTER VALUES (4, 'Pavimento sobre o exterior com isolamento pelo exterior', '(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != ''-'') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)', 0, 'PV1', 9, 5);
CREATE TABLE SURRSOLMAT_MASTER (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,idGenSolution INTEGER, n_order INTEGER NULL ,idMaterial INTEGER NULL ,thickness REAL NULL);
INSERT INTO SURRSOLMAT_MASTER (idGenSolution, n_order, idMaterial, thickness) VALUES (1, 0, 'M1', 0.02), (1, 1, 'M7', 0.15), (1, 2, 'M3', 0.04), (1, 3, 'M6', 0.11), (1, 4, 'M1', 0.02);
INSERT INTO SURRSOLMAT_MASTER (idGenSolution, n_order, idMaterial, thickness) VALUES (2, 0, 'M4', 0.06), (2, 1, 'M2', 0.20), (2, 2, 'M1', 0.02);
INSERT INTO SURRSOLMAT_MASTER (idGenSolution, n_order, idMaterial, thickness) VALUES (3, 0, 'M3', 0.06), (3, 1, 'M2', 0.20), (3, 2, 'M1', 0.015);
INSERT INTO SURRSOLMAT_MASTER (idGenSolution, n_order, idMaterial, thickness) VALUES (4, 0, 'M4', 0.06), (4, 1, 'M2', 0.20), (4, 2, 'M1', 0.02);

-- Usage profile (ProfileDBase): the RECS office occupation profile of the program's own update
-- step; weekday 8 general, 9 weekend; h1..h24 in %
CREATE TABLE UPROFILE (idTable INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,fraction_name TEXT,description TEXT);
INSERT INTO UPROFILE VALUES (1, 'Escritório Ocupação (por defeito - RECS)', '', NULL);
CREATE TABLE UPERIOD (idTable INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,idProfile INTEGER,is_default BOOLEAN DEFAULT ( 0 ),day_start INTEGER( 1 ),month_start INTEGER( 1 ),day_end INTEGER( 1 ),month_end INTEGER( 1 ));
INSERT INTO UPERIOD VALUES (1, 'Geral', 1, 1, 1, 1, 31, 12);
CREATE TABLE UDAY (idTable INTEGER PRIMARY KEY AUTOINCREMENT,idPeriod INTEGER,weekday INTEGER( 1 ),h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h24 REAL);
INSERT INTO UDAY VALUES (1, 1, 8, 0, 0, 0, 0, 0, 0, 10, 20, 50, 90, 100, 100, 50, 70, 90, 100, 80, 50, 20, 10, 0, 0, 0, 0);
INSERT INTO UDAY VALUES (2, 1, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

-- Clients and technicians
CREATE TABLE PEOPLE (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NOT NULL UNIQUE ,is_owner TINYINT(1) DEFAULT (0) ,address TEXT NULL ,door TEXT NULL ,apartment TEXT NULL ,nif VARCHAR( 15 ) NULL ,phone VARCHAR( 15 ) NULL ,email TEXT NULL ,major_postal_code VARCHAR( 6 ) NULL ,minor_postal_code VARCHAR( 6 ) NULL ,number_registry VARCHAR( 20 ) NULL ,is_foreign TINYINT(1) DEFAULT (0) ,owner_type INTEGER DEFAULT (0) ,is_expert TINYINT(1) DEFAULT (0) ,expert_number VARCHAR( 15 ) NULL ,is_designer TINYINT(1) DEFAULT (0) ,company_name TEXT NULL ,prof_order INTEGER DEFAULT (1) ,prof_order_number VARCHAR( 20 ) NULL ,is_supervisor TINYINT(1) DEFAULT (0) ,is_tim TINYINT(1) DEFAULT (0) ,is_responsible TINYINT(1) DEFAULT (0) );
INSERT INTO PEOPLE (name, is_owner, address, door, apartment, nif, phone, email, major_postal_code, minor_postal_code, number_registry, expert_number, company_name, prof_order_number) VALUES ('Cliente Exemplo', 1, 'Rua Exemplo', '1', '', '', '', '', '1000', '001', '', '', '', '');

-- Improvement measures: type ImprovementAssociationMeasureEn, stype ImprovementMeasureResumeEn
CREATE TABLE IMPROVEMENT_MEASURE (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL,description TEXT NULL,notes TEXT NULL,resume TEXT NULL,type INTEGER NULL,stype INTEGER NULL);
INSERT INTO IMPROVEMENT_MEASURE (name, description, notes, resume, type, stype) VALUES ('Isolamento de paredes pelo exterior', 'Aplicação de isolamento térmico pelo exterior das paredes exteriores, com revestimento aplicado sobre o isolante (ETICS).', 'Reduz as perdas de calor pela envolvente e corrige as pontes térmicas planas.', 'Isolamento térmico das paredes exteriores pelo exterior', 1, 1);
INSERT INTO IMPROVEMENT_MEASURE (name, description, notes, resume, type, stype) VALUES ('Substituição do vidro', 'Substituição do vidro simples existente por vidro duplo, mantendo a caixilharia.', 'Reduz as perdas de calor pelos vãos envidraçados.', 'Substituição do vidro por vidro duplo', 6, 25);
INSERT INTO IMPROVEMENT_MEASURE (name, description, notes, resume, type, stype) VALUES ('Esquentador de elevada eficiência', 'Substituição do equipamento de preparação de águas quentes sanitárias por esquentador de elevada eficiência.', 'Reduz o consumo de energia para águas quentes sanitárias.', 'Instalação de esquentador de elevada eficiência', 9, 42);
CREATE TABLE IMPROVEMENT_NOTES (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL );
INSERT INTO IMPROVEMENT_NOTES (name, str) VALUES ('Geral', 'As medidas de melhoria propostas foram avaliadas de acordo com a metodologia do Sistema de Certificação Energética dos Edifícios.');

-- Description texts (BuildingDBase, VentilationDBase): (% %) and (%= %) are the program's
-- template markers, _obj the described object
CREATE TABLE FRACTION_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO FRACTION_DESCRIPTION (name, str, ud) VALUES ('Típica (Concelho e distrito)', 'A fracção (%= _obj.nome %) desenvolve-se em (%= _obj.numeroPisos %) piso(s), com uma área interior útil de pavimento de (%= _rnd(_obj.area) %) m².', 0);
INSERT INTO FRACTION_DESCRIPTION (name, str, ud) VALUES ('Típica (NUTS)', 'A fracção (%= _obj.nome %) tem uma área interior útil de pavimento de (%= _rnd(_obj.area) %) m².', 0);
CREATE TABLE FRACTION_CONCLUSION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO FRACTION_CONCLUSION (name, str, ud) VALUES ('Geral', 'A fracção cumpre os requisitos regulamentares aplicáveis.', 0);
CREATE TABLE BUILDING_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO BUILDING_DESCRIPTION (name, str, ud) VALUES ('Geral', 'Edifício de habitação com estrutura em betão armado e paredes de alvenaria de tijolo.', 0);
CREATE TABLE SURROUNDNG_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO SURROUNDNG_DESCRIPTION (name, str, ud) VALUES ('Típica', '(%= _obj.nome %): (%= _obj.tipoTxt %) com uma área de (%= _rnd(_obj.area) %) m² e um coeficiente de transmissão térmica de (%= _rnd(_obj.valorU) %) W/m².°C.', 0);
CREATE TABLE WINDOW_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO WINDOW_DESCRIPTION (name, str, ud) VALUES ('Geral', '(%= _obj.nome %) com uma área de (%= _rnd(_obj.area) %) m².', 0);
CREATE TABLE SHADING_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO SHADING_DESCRIPTION (name, str, ud) VALUES ('Típica', '(%= _obj.nome %), de cor (%= _obj.tipoCorTxt %), em posição (%= _obj.posicaoTxt %).', 0);
CREATE TABLE TECHNIC_SYSTEMS_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO TECHNIC_SYSTEMS_DESCRIPTION (name, str, ud) VALUES ('Típica', '(%= _obj.nome %): (%= _obj.tipoSistemaTxt %).', 0);
CREATE TABLE VENTILATION_DESCRIPTION (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL );
INSERT INTO VENTILATION_DESCRIPTION (name, str, ud) VALUES ('Típica', 'Ventilação (%= _obj.tipoTxt %).', 0);
