-- Tables of the annotation service: the cache of annotation bodies and the feedback on them.
CREATE TABLE IF NOT EXISTS cache (
	id VARCHAR(100) NOT NULL PRIMARY KEY,
	body LONGTEXT,
	createdBy TEXT,
	text TEXT,
	url TEXT,
	createdOn DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS stat (
	annotation VARCHAR(100),
	type VARCHAR(20),
	comment TEXT,
	createdOn DATETIME
) DEFAULT CHARSET = utf8mb4;
