#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Maven puts no AAR on a class path, so this
# unpacks each AAR's jars into target/classes (test-only AARs into target/test-classes),
# compiles the resources with Debian's aapt 1 (framework API 29) into target/resources.ap_
# with R sources for the app and every AAR package, and writes the test_config.properties
# through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target a=$PWD/target/aars gen=$PWD/target/generated-sources/r
rm -rf "$a" "$gen"
mkdir -p "$a" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for f in $(tr ':' ' ' <"$t/test-aars.txt"); do
  d=$a/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=$t/classes; grep -qF "$f" "$t/aars.txt" || out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"; done
  [ "$out" = "$t/classes" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt 1 rejects some aapt2 idioms and API > 29 resources: fix the unpacked copies
find "$a" -type d -regextype egrep -regex '.*/res/[^/]*-v(3[0-9]|[4-9][0-9])' -prune -exec rm -r {} +
find "$a" -path '*/res/values*/*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find "$a" -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jallazo.android.timetable
P
