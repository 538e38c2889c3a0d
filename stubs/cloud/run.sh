#!/bin/bash
# Starts the cloud stand-in (stubs/cloud/CloudStandIn.java, a stand-in for the measurement sync server)
# with Gson from the local Maven repository (fetched when missing). Options go to the stand-in:
#   stubs/cloud/run.sh [--address 127.0.0.1] [--port 9999] [--path /sync-cloud/]
# Then start the program with OM_JAVA_OPTS="-Dom.cloud.url=http://127.0.0.1:9999/sync-cloud/" ./start.sh
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
M2=${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}
GSON_VERSION=2.10.1
GSON=$M2/com/google/code/gson/gson/$GSON_VERSION/gson-$GSON_VERSION.jar
[ -f "$GSON" ] || mvn -B -q dependency:get -Dtransitive=false -Dartifact=com.google.code.gson:gson:$GSON_VERSION >/dev/null
exec java -cp "$GSON" "$HERE/CloudStandIn.java" "$@"
