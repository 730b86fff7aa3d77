#!/usr/bin/env bash
# Puts the androidx AARs on Maven's class paths and runs Debian's aapt: it makes R for the app and
# each AAR package, the resource APK, and the test config through which Robolectric finds them.
set -euo pipefail
B=$1
P=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
res_args=() packages=()
for scope in main test; do
  out=$B/classes; [ $scope = test ] && out=$B/test-classes
  for aar in "$B/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$B/aar/$scope/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -qq -o "$jar" -x META-INF/MANIFEST.MF -d "$out" 2>&1 | { grep -v "^caution: excluded" || true; }; }
      done
      if [ -d "$d/res" ]; then
        # aapt v1 knows neither aapt2's <id> tag nor the API 31 attribute android:lStar.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
          -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr name="android:lStar"\s*/>|<attr format="float" name="android_lStar"/>|g' \
          -e 's|name="android:lStar"|name="android_lStar"|g' {} +
      fi
    fi
    [ $scope = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$pkg" != androidx.cardview ]; then
      res_args+=(-S "$d/res"); packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
if ! log=$(aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" \
    "${res_args[@]}" -I "$FW" -J "$B/generated-sources/r" -F "$B/resources.apk" --extra-packages "$extra" 2>&1); then
  echo "$log" >&2; exit 1
fi
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.apk
android_custom_package=com.renlavex.huskydogwallpapers
PROPS
