#!/usr/bin/env bash
# The start (README): builds the app, then runs the host launcher (stubs/host, Start) on a seed file
# (the first argument, stubs/seed.json by default). Inputs come one a line from standard input: a
# scan, "back", "tap TEXT", "menu N TEXT", "type TEXT". The screen is printed after each.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath)" \
    by.evmetia.tsd.host.Start "${1:-stubs/seed.json}"
