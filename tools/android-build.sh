#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks every AAR that target/aar holds, puts each
# classes.jar into target/classes, runs Debian's aapt over the app's and the AARs' resources to make
# R.java and target/resources.ap_, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target="$root/target"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/classes/com/android/tools"
# unzip answers 11 for a jar that holds nothing but META-INF
unjar() { (cd "$target/classes" && unzip -qo "$1" -x 'META-INF/*') || [ $? -eq 11 ]; }
res_args=()
packages=()
for aar in "$target"/aar/*; do
  name=$(basename "$aar"); name=${name%.*}
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unjar "$dir/classes.jar"; fi
  for jar in "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unjar "$jar"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.melrotec.loyaltyapp
PROPS
