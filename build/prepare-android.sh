#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R.java and the resources apk with aapt.
set -euo pipefail
T="$1"
FW=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 aar folder, $2 classes dir
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | sort | while read -r aar; do
    ex="$T/aar-ex/$(basename "$aar" .aar)"
    if [ ! -d "$ex" ]; then mkdir -p "$ex"; unzip -qo "$aar" -d "$ex"; fi
    mkdir -p "$2"
    for j in "$ex"/classes.jar "$ex"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    echo "$ex" >> "$T/aar-list-$(basename "$2")"
  done
}
rm -f "$T"/aar-list-*
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"
res=(); pk=()
while read -r ex; do
  if [ -d "$ex/res" ] && [ -n "$(ls -A "$ex/res")" ]; then
    res+=(-S "$ex/res")
    p=$(grep -o 'package="[^"]*"' "$ex/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pk+=("$p")
  fi
done < "$T/aar-list-classes"
extra=$(IFS=:; echo "${pk[*]}")
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.apk"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rendanix.aoyuandata
P
