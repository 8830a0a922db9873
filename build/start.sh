#!/usr/bin/env bash
# The start: launches MainActivity under Robolectric and plays Dart from JSON lines
# (src/test/java/com/aliyun/pds/StartConsole.java): `bash build/start.sh [script.jsonl]`, else standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging.enabled=false --add-opens java.base/java.io=ALL-UNNAMED ${JAVA_OPTS:-} \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.aliyun.pds.StartConsole "$@"
