#!/bin/bash
# Starts the application repository stand-in (AppRepositoryStandIn.java) on this machine's loopback
# address and points the workspace at it (writes WORKSPACE/repositories.txt).
#   stubs/app-repository/run.sh [WORKSPACE] [PORT]     (defaults: target/workspace, 8090)
D=$(cd "$(dirname "$0")" && pwd)
WS=$(realpath -m "${1:-$D/../../target/workspace}")
exec java "$D/AppRepositoryStandIn.java" --port "${2:-8090}" --apps "$D/apps" --workspace "$WS"
