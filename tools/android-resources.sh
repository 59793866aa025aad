#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied into $1/aar, puts their classes into
# $1/classes and their resources beside the app's into one aapt run that writes R.java and
# $1/resources.ap_, then tells Robolectric where those compiled resources are.
# With a second argument only R.java is written, into that folder (tools/compile-report.sh).
set -euo pipefail
out=$(cd "$1" && pwd)
rdir=${2:-$out/generated-sources/r}
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$rdir" "$out/aar-classes" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-x"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out/aar-classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
if [ $# -gt 1 ]; then
  exec aapt package -f -m --auto-add-overlay --no-version-vectors -J "$rdir" -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra"
fi
cp -r "$out/aar-classes/." "$out/classes/"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$rdir" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=evmero.mibandmaster2
PROPS
