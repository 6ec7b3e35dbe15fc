#!/usr/bin/env bash
# Compiles the Java sources against the Kotlin output, then puts the Kotlin classes, the AARs' classes
# and the stand-in server's data into the class folders. Called by Maven at compile, after kotlinc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
find src/main/java stubs/lib/java stubs/server/java "$T/generated-sources/r" -name '*.java' 2>/dev/null > "$T/java-sources.txt"
javac -nowarn -Xlint:-options -encoding UTF-8 -source 17 -target 17 -d "$T/classes" \
  -cp "$(cat "$T/build.cp"):$T/kotlin-classes" @"$T/java-sources.txt"
cp -r "$T/kotlin-classes/." "$T/classes/"
[ -d stubs/server/resources ] && cp -r stubs/server/resources/. "$T/classes/"
mkdir -p "$T/test-classes"
for j in "$T"/aar-jars/main/*.jar; do unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes"; done
for j in "$T"/aar-jars/test/*.jar; do unzip -q -o "$j" -x 'META-INF/*' -d "$T/test-classes"; done
