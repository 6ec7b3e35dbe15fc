#!/usr/bin/env bash
# Unpacks the AAR dependencies, runs Debian's aapt over the app's and the AARs' resources (R.java and
# resources.ap_), and writes the Kotlin compiler's argument file. Called by Maven at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
REPO=$1 KV=$2 T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/aar-jars/main" "$T/aar-jars/test" "$T/generated-sources/r" "$T/kotlin-classes" "$T/classes"
rm -f "$T"/aar-jars/*/*.jar
res=() pkgs=()
for f in "$T"/aars/all/*.aar; do
  n=$(basename "$f" .aar) d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then find "$d/res" -path '*values*' -name '*.xml' \
      | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'; fi
  fi
  kind=test; [ -f "$T/aars/main/$n.aar" ] && kind=main
  if [ -f "$d/classes.jar" ]; then cp "$d/classes.jar" "$T/aar-jars/$kind/$n.jar"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then cp "$j" "$T/aar-jars/$kind/$n-$(basename "$j")"; fi; done
  if [ $kind = main ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.teldetro.sdk.rxpay$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
# android-all 15 and retrofit 2.11 carry Kotlin 1.9 module metadata that Kotlin 1.7 rejects: compile
# against copies without it.
mkdir -p "$T/nokm"
CP=$( (for j in $(tr : '\n' < "$T/compile.cp"); do
  case "$j" in
    */android-all-*|*/retrofit-*)
      c="$T/nokm/$(basename "$j")"
      [ -f "$c" ] || { cp "$j" "$c"; zip -q -d "$c" 'META-INF/*.kotlin_module' >/dev/null; }
      echo "$c" ;;
    *) echo "$j" ;;
  esac
done; ls "$T"/aar-jars/main/*.jar) | paste -sd:)
echo "$CP" > "$T/build.cp"
SRC="src/main/java stubs/lib/java stubs/server/java $T/generated-sources/r"
cat > "$T/kotlinc.args" <<ARGS
-d $T/kotlin-classes
-classpath $CP
-jvm-target 1.8
-no-stdlib
-no-reflect
-nowarn
-Xnullability-annotations=@android.annotation:warn
-Xplugin=$REPO/org/jetbrains/kotlin/kotlin-android-extensions/$KV/kotlin-android-extensions-$KV.jar
-P plugin:org.jetbrains.kotlin.android:package=com.lorbevo.items,plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res
$(for s in $SRC; do [ -d "$s" ] && echo "$s"; done)
ARGS
