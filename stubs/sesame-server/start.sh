#!/usr/bin/env bash
# Starts the real Sesame 1.2.7 server (see pom.xml) in the background on localhost:8081 and waits
# until it answers; does nothing when it already runs. Its output goes to target/jetty.log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
url=http://localhost:8081/sesame/servlets/listRepositories
curl -sf "$url" >/dev/null && exit 0
mkdir -p "$here/target"
nohup mvn -B -f "$here/pom.xml" jetty:run > "$here/target/jetty.log" 2>&1 &
for i in $(seq 300); do
	curl -sf "$url" >/dev/null && exit 0
	sleep 1
done
echo "the Sesame server did not start; see $here/target/jetty.log" >&2
exit 1
