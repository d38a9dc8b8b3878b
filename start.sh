#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric: prints the launcher screen, then reads commands
# (tap ID|TEXT, type ID TEXT, back, wait SECONDS, show, quit) from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Dyunjiantool.server="${SERVER:-http://127.0.0.1:18082/}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.rendatra.yunjiantool.StartApp
