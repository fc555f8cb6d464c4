#!/usr/bin/env bash
# Starts the app's replacement server on 127.0.0.1: run.sh [port (8765)] [state folder (target/server-state)].
# The app reaches it through the system property banana.server (default http://127.0.0.1:8765).
set -euo pipefail
cd "$(dirname "$0")/../.."
G=~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
[ -f "$G" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
mkdir -p target/server
javac -nowarn -d target/server -cp "$G" stubs/server/src/server/*.java
exec java -cp "target/server:$G" server.Server "$@"
