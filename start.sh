#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric: prints the launcher screen, then reads commands
# (tap ID|TEXT, type ID TEXT, back, swipe, date YYYY-MM-DD, device NAME RATE..., device off, wait SECONDS, show,
# quit) from standard input. Robolectric creates and binds the services of the manifest, as Android does.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -Dyunjiantool.server="${SERVER:-http://127.0.0.1:18082/}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.rendatra.yunjiantool.StartApp
