#!/bin/bash
# Unpacks the Android libraries (aar) that Maven copied into target/aars, puts their classes on the
# compile path and runs aapt once over the app's resources and theirs, writing R and the resource
# table that Robolectric reads.
set -e
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
resources=(-S "$base/src/main/res")
packages=""
for aar in "$target"/aars/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
  fi
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages="$packages$package:"
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "${packages}com.facebook"
# The app's own Manifest class is kept in the sources.
rm -f "$target/generated-sources/r/com/zalverel/android/amn/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" > "$target/classes/com/android/tools/test_config.properties"
