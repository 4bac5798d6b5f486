#!/usr/bin/env bash
# Prepares the Android side of the Maven build: unpacks the AARs that
# maven-dependency-plugin copied, runs Debian's aapt for R and target/resources.ap_, and writes
# Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1 folder of AARs, $2 classes output; prints "res-dir package" per AAR
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    echo "$dir/res $pkg"
  done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/test-aar" "$target/test-classes" >/dev/null
res_args=(); packages="com.dratetia.libraries.clui:com.dratetia.support.photomaster:com.dratetia.clshare:com.dratetia.module.feedback"
while read -r res pkg; do
  [ -d "$res" ] && res_args+=(-S "$res")
  packages="$packages:$pkg"
done < <(unpack "$target/aar" "$target/classes")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
PROPS
