#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AARs (classes to target/classes, res for aapt), links the resources with Debian's
# aapt into R classes and a resource apk, tells Robolectric where they are, and builds the
# native library for the JVM that runs the tests.
# Usage: android-build.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

aars=$target/aars
unpacked=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
ids=$target/aar-ids
rm -rf "$unpacked" "$gen" "$ids" "$target/aar-id-names"
mkdir -p "$unpacked" "$classes" "$gen" "$ids/values" "$target/native"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Library res written for aapt2, made readable by aapt v1.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")|<attr \1|g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$package")
  fi
  [ -f "$dir/R.txt" ] && awk '$2 == "id" { print $3 }' "$dir/R.txt" >> "$target/aar-id-names"
done

# Every library id declared up front, so an @id/x used before its @+id/x links.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  sort -u "$target/aar-id-names" | sed 's|.*|    <item type="id" name="&"/>|'
  echo '</resources>'
} > "$ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" -S "$ids" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libnative-lib.so" "$root/src/main/cpp/native-lib.c"
