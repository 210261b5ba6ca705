#!/usr/bin/env bash
# The start: builds the app, then runs MainActivity under Robolectric (stubs/host) against the
# stub back end (stubs/server), reading remote commands from standard input.
# Options: --update DIR (an update folder the server offers), --server-stopped.
set -e
cd "$(dirname "$0")/.."
props=()
while [ $# -gt 0 ]; do
    case "$1" in
        --update) props+=("-Dhost.update=$(realpath "$2")"); shift 2 ;;
        --server-stopped) props+=("-Dhost.serverStopped=true"); shift ;;
        *) echo "unknown option: $1" >&2; exit 2 ;;
    esac
done
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host.cp >&2
exec java -Drobolectric.usePreinstrumentedJars=false "${props[@]}" \
    -cp "target/test-classes:target/classes:$(cat target/host.cp)" com.x.xjr.host.RemoteHost
