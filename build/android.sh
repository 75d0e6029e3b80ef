#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to AAR_DIR-files, puts their classes.jar into CLASSES_DIR,
# makes R.java (app and each AAR's package) and the resource apk with Debian's aapt,
# and the test_config.properties through which Robolectric reads the manifest and that apk.
# Usage: android.sh AAR_DIR CLASSES_DIR R_OUT_DIR RES_APK
set -euo pipefail
aar_dir=$1; classes=$2; r_out=$3; res_apk=$4
mkdir -p "$aar_dir" "$classes"
for aar in "$aar_dir"-files/*.aar; do
  dir=$aar_dir/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
  fi
done
rm -rf "$classes/META-INF"
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
target=$(dirname "$res_apk")
args=(-S "$root/src/main/res")
packages=()
for dir in "$aar_dir"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  case $(basename "$dir") in androidx.*) continue;; esac  # their res clash with the support library's
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$r_out"; mkdir -p "$r_out"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$r_out" -M "$manifest" "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$res_apk"
config=$target/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$res_apk
android_custom_package=cn.ralvitor.ecalendar.play
PROPS
