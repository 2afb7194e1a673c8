#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs that
# dependency:copy-dependencies put in target/aar-files, makes R with aapt from src/main/res
# (and the res of the AARs whose own R their classes read), and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$base/src/main/assets" "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for f in "$t"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  d="$t/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    # this aapt refuses a format on a framework (android:) attr inside a styleable
    [ -d "$d/res/values" ] && sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
done
rm -rf "$t/classes/META-INF/MANIFEST.MF"
res=(-S "$base/src/main/res")
pkgs="com.alsavo.wecall"
for n in recyclerview constraintlayout core; do
  for d in "$t"/aar/*."$n"-[0-9]*; do
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.galtedex.wewe
PROPS
