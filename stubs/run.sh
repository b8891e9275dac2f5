#!/usr/bin/env bash
# Runs a class of stubs/host on this machine (README): builds the app, then starts the class named
# by the first argument (package by.evmetia.tsd.host) with the other arguments. "Start" is the
# start of the app: it opens the marking screen on the seed (stubs/seed.json by default) and takes
# inputs from standard input (Host.input).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test < /dev/null >&2
class=$1
shift
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath)" \
    "by.evmetia.tsd.host.$class" "$@"
