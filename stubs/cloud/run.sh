#!/bin/bash
# Starts the cloud stand-in (stubs/cloud/CloudStandIn.java, a stand-in for the measurement sync server)
# with Gson, which Maven copies into target/stand-ins when missing. Options go to the stand-in:
#   stubs/cloud/run.sh [--address 127.0.0.1] [--port 9999] [--path /sync-cloud/]
# Then start the program with OM_JAVA_OPTS="-Dom.cloud.url=http://127.0.0.1:9999/sync-cloud/" ./start.sh
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
LIB=$HERE/../../target/stand-ins
GSON_VERSION=2.10.1
GSON=$LIB/gson-$GSON_VERSION.jar
[ -f "$GSON" ] || (cd "$HERE/../.." && mvn -B -q dependency:copy -Dartifact=com.google.code.gson:gson:$GSON_VERSION -DoutputDirectory="$LIB" >/dev/null)
exec java -cp "$GSON" "$HERE/CloudStandIn.java" "$@"
