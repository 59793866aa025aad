#!/usr/bin/env bash
# Compiles every Java file of src/main/java and stubs/main, ignoring the build's excludes, and prints
# javac's error count per file, most first. Safe to run beside a Maven build: it writes to a temp folder.
# javac's messages go to target/compile-report.log (or to $COMPILE_LOG).
set -uo pipefail
top=$(cd "$(dirname "$0")/.." && pwd); cd "$top"
[ -d target/aar ] && [ -s target/jar-classpath.txt ] || mvn -q -B initialize dependency:build-classpath \
  -Dmdep.includeScope=compile -Dmdep.outputFile=target/jar-classpath.txt >/dev/null
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
bash tools/android-resources.sh target "$tmp/r" >/dev/null || exit 1
jar=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
find src/main/java stubs/main "$tmp/r" -name '*.java' 2>/dev/null > "$tmp/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$tmp/out" -cp "$jar:target/aar-classes:$(cat target/jar-classpath.txt)" @"$tmp/files" > "$tmp/log" 2>&1
log=${COMPILE_LOG:-target/compile-report.log}; mkdir -p "$(dirname "$log")"; cp "$tmp/log" "$log"
grep -oE '^[^ :]+\.java:[0-9]+: error' "$tmp/log" | cut -d: -f1 | sort | uniq -c | sort -rn
echo "total: $(grep -cE '\.java:[0-9]+: error' "$tmp/log") errors in $(grep -oE '^[^ :]+\.java:[0-9]+: error' "$tmp/log" | cut -d: -f1 | sort -u | wc -l) files"
