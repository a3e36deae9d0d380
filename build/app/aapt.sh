#!/usr/bin/env bash
# Links the app's resources with those of the AARs in one aapt run (Debian's aapt, framework-res for -I):
# writes each library's R.java (the app's own R.java is the checked-in one, its ids pinned by
# res/values/public.xml) and the resource APK that Robolectric loads through test_config.properties.
# Usage: aapt.sh <unpacked AARs> <project root> <output dir>
set -euo pipefail
unpacked=$1 root=$2 out=$3
gen=$out/generated-sources/r
rm -rf "$gen" "$out/aar-res" && mkdir -p "$gen" "$out/aar-res" "$out/test-config/com/android/tools"
args=() pkgs=()
for dir in "$unpacked"/*/; do
  name=$(basename "$dir")
  case "$name" in test-*|compose-ui-ui-test*|work-work-testing) continue ;; esac
  [ -s "$dir/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name="x"/> in values and core's <attr name="android:lStar"/> (framework-res is API 29).
    cp -r "$dir/res" "$out/aar-res/$name"
    find "$out/aar-res/$name" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>##g' {} +
    args+=(-S "$out/aar-res/$name")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$out/app-res.apk"
rm -f "$gen/in/galrotra/telecaller/R.java"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app-res.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=in.galrotra.telecaller
PROPS
