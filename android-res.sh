#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has written the
# paths of all AAR dependencies (every scope) to target/aars.txt.
# Needs Debian's aapt, android-framework-res and unzip.
set -eu
cd "$(dirname "$0")"
B="$PWD"; T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
# up to date? (aars.txt is only rewritten by maven-dependency-plugin when the list changes)
if [ -f "$T/resources.ap_" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res \
     "$T/aars.txt" -newer "$T/resources.ap_" | head -n 1)" ]; then exit 0; fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=""; pkgs=""
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  # the AAR's classes (and any bundled libs/*.jar) go straight into target/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  # a library whose R.txt is non-empty needs its own R class
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "${pkgs#:}" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.syvefen.audio_bible_en_ng
PROPS
