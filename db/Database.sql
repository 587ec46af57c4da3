-- Source of src/main/assets/Database.sqlite (see README). user_version must equal
-- R.integer.database_version (res/values/integers.xml).
PRAGMA user_version = 2;

CREATE TABLE language (_id INTEGER PRIMARY KEY, code TEXT NOT NULL, name TEXT NOT NULL);
CREATE TABLE phrase (_id INTEGER PRIMARY KEY, severity INTEGER NOT NULL);
CREATE TABLE label (_id INTEGER PRIMARY KEY, phrase_id INTEGER NOT NULL, lang_id INTEGER NOT NULL, text TEXT NOT NULL);
CREATE TABLE sound (_id INTEGER PRIMARY KEY, phrase_id INTEGER NOT NULL, lang_id INTEGER NOT NULL, path TEXT NOT NULL);
CREATE TABLE category (_id INTEGER PRIMARY KEY);
CREATE TABLE category_label (_id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, lang_id INTEGER NOT NULL, text TEXT NOT NULL);
CREATE TABLE phrase_category (_id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, phrase_id INTEGER NOT NULL);
CREATE TABLE user_settings (_id INTEGER PRIMARY KEY, field TEXT NOT NULL UNIQUE, value TEXT);
CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, phrase_id INTEGER NOT NULL);
CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, phrase_id INTEGER NOT NULL, position INTEGER NOT NULL);

-- French has a label but no sounds, so it is listed nowhere.
INSERT INTO language VALUES (1, 'en', 'English'), (2, 'de', 'Deutsch'), (3, 'es', 'Español'), (4, 'fr', 'Français');

INSERT INTO phrase VALUES (1, 1), (2, 1), (3, 2), (4, 2), (5, 3), (6, 3), (7, 4), (8, 4), (9, 5), (10, 5);

INSERT INTO label (phrase_id, lang_id, text) VALUES
    (1, 1, 'Oh dear'), (2, 1, 'Goodness me'), (3, 1, 'Bother'), (4, 1, 'Drat'),
    (5, 1, 'Fiddlesticks'), (6, 1, 'Confound it'), (7, 1, 'Blast it all'),
    (8, 1, 'Thunder and lightning'), (9, 1, 'Great balls of fire'), (10, 1, 'Heavens above'),
    (1, 2, 'Ach je'), (2, 2, 'Meine Güte'), (3, 2, 'So ein Mist'), (4, 2, 'Verflixt'),
    (5, 2, 'Papperlapapp'), (6, 2, 'Verflixt und zugenäht'), (7, 2, 'Potz Blitz'),
    (9, 2, 'Donnerwetter'),
    (1, 3, 'Ay, ay, ay'), (3, 3, 'Caramba'), (5, 3, 'Qué lata'),
    (1, 4, 'Oh là là');

-- German has no label for phrase 8, Spanish none for phrase 9: the screens show "???" there.
INSERT INTO sound (phrase_id, lang_id, path) VALUES
    (1, 1, 'sounds/en/1.mp3'), (2, 1, 'sounds/en/2.mp3'), (3, 1, 'sounds/en/3.mp3'),
    (4, 1, 'sounds/en/4.mp3'), (5, 1, 'sounds/en/5.mp3'), (6, 1, 'sounds/en/6.mp3'),
    (7, 1, 'sounds/en/7.mp3'), (8, 1, 'sounds/en/8.mp3'), (9, 1, 'sounds/en/9.mp3'),
    (10, 1, 'sounds/en/10.mp3'),
    (1, 2, 'sounds/de/1.mp3'), (2, 2, 'sounds/de/2.mp3'), (3, 2, 'sounds/de/3.mp3'),
    (4, 2, 'sounds/de/4.mp3'), (5, 2, 'sounds/de/5.mp3'), (6, 2, 'sounds/de/6.mp3'),
    (7, 2, 'sounds/de/7.mp3'), (8, 2, 'sounds/de/8.mp3'),
    (1, 3, 'sounds/es/1.mp3'), (3, 3, 'sounds/es/3.mp3'), (5, 3, 'sounds/es/5.mp3'),
    (9, 3, 'sounds/es/9.mp3');

INSERT INTO category VALUES (1), (2), (3);

INSERT INTO category_label (category_id, lang_id, text) VALUES
    (1, 1, 'Everyday'), (2, 1, 'Exclamations'), (3, 1, 'Grand'),
    (1, 2, 'Alltag'), (2, 2, 'Ausrufe'), (3, 2, 'Großartig'),
    (1, 3, 'Cotidiano'), (2, 3, 'Exclamaciones'), (3, 3, 'Grandioso');

INSERT INTO phrase_category (category_id, phrase_id) VALUES
    (1, 1), (1, 2), (1, 3), (1, 4),
    (2, 5), (2, 6), (2, 7), (2, 8),
    (3, 7), (3, 9), (3, 10);

-- language and descriptionLanguage hold language ids; volume is a percentage; "1" turns the
-- override on; purchased stays "0".
INSERT INTO user_settings (field, value) VALUES
    ('language', '1'), ('descriptionLanguage', '1'), ('volume', '80'),
    ('overrideVolume', '0'), ('purchased', '0');
