#!/bin/bash
# Unpacks the support libraries' AARs (Maven puts no AAR on a class path): their classes go into
# the build folder (target, or the one given as $1), their resources beside the app's into resources.ap_, and R.java is written
# for the app and for each library package.
set -e
cd "$(dirname "$0")"
out=${1:-target}
res=(-S src/main/res)
pk=()
mkdir -p "$out/classes" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
