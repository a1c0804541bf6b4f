#!/usr/bin/env bash
# The start: builds, then in a JVM of its own starts the stub server and opens MainActivity in
# Robolectric, saves a PNG of the screen under target/ and prints its path.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Dmock.location="${MOCK_LOCATION:-31.2304,121.4737,上海市,上海市,黄浦区,南京东路,1号}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.bm.student.StartApp
