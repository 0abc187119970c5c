#!/usr/bin/env bash
# The start command: builds the app, then runs it under Robolectric as Android would (StartApp),
# with the backend replacement on 127.0.0.1. Optional argument: an activity of the manifest to open.
# Commands on standard input: see the README's Start section.
# JAVA_OPTS passes system properties to the app and the backend (README: Start).
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -Xmx3g $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED ${1:+-Dstart.activity=$1} \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/cp.txt)" \
  com.norvilia.withme.StartApp
