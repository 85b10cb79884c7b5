#!/bin/sh
# Makes this machine ready to build, test and run EvreBex: installs the Debian packages that are
# missing, lays the settings under /devsquare/, makes sure MariaDB answers on 127.0.0.1:3306 and
# that the database, its user and the schema exist. Idempotent; run as root.
set -e
cd "$(dirname "$0")"

# Debian packages: command or file that shows it is there, then the package
need=""
check() { [ -e "$1" ] || command -v "$1" >/dev/null 2>&1 || need="$need $2"; }
check /usr/share/icedtea-web/netx.jar icedtea-netx
check Xvfb xvfb
check xauth xauth
check /usr/sbin/mariadbd mariadb-server
check mysql mariadb-client
check gcc gcc
check g++ g++
check ant ant
check /usr/share/java/junit4.jar junit4
check mcs mono-mcs
check mono mono-runtime
check xsp4 mono-xsp4
if [ -n "$need" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends $need
fi

# Settings: config/*.txt and *.xml to /devsquare/config/, and the folders they name
mkdir -p /devsquare/config
cp config/*.txt config/*.xml /devsquare/config/
for d in $(sed -n 's/^[A-Za-z0-9_]*=\(\/devsquare\/[^.]*\)$/\1/p' config/*.txt); do
    mkdir -p "$d"
done
# JUnit, with which the VM processes evaluate users' Java submissions (JAR_REPOSITORY_DIR/junit)
mkdir -p /devsquare/jarrepository/junit
ln -sf /usr/share/java/junit4.jar /devsquare/jarrepository/junit/junit.jar

# Sample data: data/<folder> to the folder the setting names (question bank, test description,
# tutorial, practice project, an account's and a user's test files); the Java question's
# test-case jar is built from its sources and their classes, and the ASP.NET question's from its
# compiled test
setting() { sed -n "s/^$1=//p" config/*.txt; }
cp -r data/adp/. "$(setting ADP_ROOT_DIR)"
cp -r data/code_learn/. "$(setting CL_ROOT_DIR)"
cp -r data/practice/. "$(setting PR_ROOT_DIR)"
cp -r data/data/. "$(setting ROOT)"
cp -r data/jarrepository/. "$(setting JAR_REPOSITORY_DIR)"    # the policy of users' test runs
q="$(setting ADP_ROOT_DIR)/$(setting QUESTION_BANK_DIR_NAME)/sumdigits_java"
javac -d "$q/classes" -cp /usr/share/java/junit4.jar "$q"/src/sumdigits/*.java    # its test reaches the user compiled
jar cfM "$q/sumdigits.jar" -C "$q/src" . -C "$q/classes" .
ln -sf /usr/share/java/junit4.jar "$q/junit.jar"    # its libs: copied into the user's project with the code
q="$(setting ADP_ROOT_DIR)/$(setting QUESTION_BANK_DIR_NAME)/hello_aspx"
mkdir -p "$q/hello/bin" && javac -d "$q/classes" -cp /usr/share/java/junit4.jar "$q/src/hello/HelloPageTest.java"
jar cfM "$q/hello/bin/hellotest.jar" -C "$q/classes" .
# The Windows programs the .NET VM processes name under their install folders
# (MONO_INSTALLATION_DIR_PATH, MICROSOFT_NET_INSTALLATION_DIR_PATH): links to Debian's mono
mono_dir="$(setting MONO_INSTALLATION_DIR_PATH)"
net_dir="$(setting MICROSOFT_NET_INSTALLATION_DIR_PATH)"
mkdir -p "$mono_dir/bin" "$mono_dir/lib/mono/1.0" "$net_dir"
ln -sf /usr/bin/mono "$mono_dir/bin/mono.exe"
ln -sf /usr/bin/mcs "$mono_dir/lib/mono/1.0/mcs"
ln -sf /usr/bin/mcs "$net_dir/csc.exe"
# the stand-in for xsp with its application listener (stubs/xsp), which XspServerProcess talks to
[ "$mono_dir/bin/xsp.exe" -nt stubs/xsp/Xsp.cs ] || mcs -r:System.Web.dll -out:"$mono_dir/bin/xsp.exe" stubs/xsp/Xsp.cs

# MariaDB
if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    i=0
    until mysqladmin ping >/dev/null 2>&1; do
        i=$((i + 1)); [ $i -lt 60 ] || { echo "MariaDB did not start"; exit 1; }
        sleep 1
    done
fi
mysql <<SQL
CREATE DATABASE IF NOT EXISTS evrebex;
CREATE USER IF NOT EXISTS 'evrebex'@'localhost' IDENTIFIED BY 'evrebex';
CREATE USER IF NOT EXISTS 'evrebex'@'%' IDENTIFIED BY 'evrebex';
GRANT ALL ON evrebex.* TO 'evrebex'@'localhost';
GRANT ALL ON evrebex.* TO 'evrebex'@'%';
SQL
mysql evrebex < db/schema.sql

# Users' MySQL development databases: the system database and user that constants.txt names
key() { sed -n "s/^$1=//p" config/constants.txt; }
mysql <<SQL
CREATE DATABASE IF NOT EXISTS $(key DEV_MYSQL_SYSTEM_DB_NAME);
CREATE USER IF NOT EXISTS '$(key DEV_MYSQL_DB_SYSTEM_USER)'@'localhost' IDENTIFIED BY '$(key DEV_MYSQL_DB_SYSTEM_PASSWORD)';
CREATE USER IF NOT EXISTS '$(key DEV_MYSQL_DB_SYSTEM_USER)'@'%' IDENTIFIED BY '$(key DEV_MYSQL_DB_SYSTEM_PASSWORD)';
GRANT ALL ON $(key DEV_MYSQL_SYSTEM_DB_NAME).* TO '$(key DEV_MYSQL_DB_SYSTEM_USER)'@'localhost';
GRANT ALL ON $(key DEV_MYSQL_SYSTEM_DB_NAME).* TO '$(key DEV_MYSQL_DB_SYSTEM_USER)'@'%';
SQL
