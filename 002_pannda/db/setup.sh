#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it, and creates the database
# pannda, its user pannda with the password that Global holds, and the tables of schema.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi
password=$(sed -n 's/.*DB_PASSWORD = "\(.*\)";.*/\1/p' "$here/../src/main/java/sk/lorbetia/bradezo/pannda/Global.java")
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS pannda CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'pannda'@'localhost' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON pannda.* TO 'pannda'@'localhost';
SQL
mariadb pannda < "$here/schema.sql"
