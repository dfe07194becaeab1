#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the compiled resources with Debian's aapt
# (see ../shared/ANDROID-BUILD.md). $1: the build folder; Maven has copied the AARs to $1/aars.
set -euo pipefail
target=$1 gen=$1/generated-sources/r un=$1/aar-unpacked
rm -rf "$gen" "$un"
mkdir -p "$gen" "$un" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
for aar in "$target"/aars/*.aar; do
  d=$un/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$target" && pwd)/resources.ap_" \
  "$(pwd)/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
