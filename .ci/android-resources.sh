#!/bin/bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes on the class path
# (target/classes), and runs Debian aapt over the app resources plus every AAR res folder:
# R.java for the app package and each library package, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
res=""; pk=""
for a in target/aars/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && { unzip -qq -o "$d/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pk#:}" -F target/resources.ap_
