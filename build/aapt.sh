#!/usr/bin/env bash
# Explodes the AAR libraries (their classes onto the class paths) and runs Debian's aapt over the
# app's and the libraries' resources: R for each package and target/resources.apk for Robolectric.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
libres=() packages=()
for kind in aar aar-test; do
  classes=$t/classes; [ "$kind" = aar-test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for aar in "$t/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/exploded/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    rm -rf "$classes/META-INF"
    if [ "$kind" = aar ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      libres+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${libres[@]}" -A "$base/src/main/assets" \
  -J "$t/generated-sources/r" -F "$t/resources.apk" --output-text-symbols "$t"
