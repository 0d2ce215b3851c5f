#!/bin/bash
# The Android resource step of the Maven build (called by pom.xml in generate-sources):
# puts each unpacked AAR's classes on the class path (target/classes), runs Debian's aapt over
# src/main/res and every AAR's res/ to make the R classes and the resource package, and writes
# the test_config.properties through which Robolectric loads them.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
robo=$target/robolectric
mkdir -p "$target/classes" "$gen" "$robo/com/android/tools"

res_args=()
packages=()
for file in "$target"/aars/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)/
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes"
  done
  if [[ -d ${aar}res && -n $(ls -A "${aar}res") ]]; then
    res_args+=(-S "${aar}res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$robo/app.ap_" ${extra:+--extra-packages "$extra"}

# the app's Manifest.java (its permission names) is kept in src/main/java: drop aapt's copy of it
for m in $(cd "$gen" && find . -name Manifest.java); do
  [[ -f $base/src/main/java/$m ]] && rm "$gen/$m"
done

cat > "$robo/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$robo/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dordarex.spikaenterprisev2
PROPS
