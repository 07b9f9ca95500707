-- preferences.db: copied to LOCAL_PATH on the first start; the program adds every key it misses
-- (Preferences.checkBasePreferences). type: 1 string, 2 integer, 3 double, 4 boolean.
CREATE TABLE PREFERENCES (key TEXT, value TEXT, type INT);
-- names of the base descriptions shipped in dtherm.db
INSERT INTO PREFERENCES VALUES ('SURROUNDING_BASE_DESC', 'Típica', 1);
INSERT INTO PREFERENCES VALUES ('WINDOW_BASE_DESC', 'Geral', 1);
INSERT INTO PREFERENCES VALUES ('SHADING_BASE_DESC', 'Típica', 1);
INSERT INTO PREFERENCES VALUES ('USE_DEFAULT_DATABASE', '1', 4);
