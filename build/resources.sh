#!/usr/bin/env bash
# Android's build step for Maven: links res/ (the app's and each AAR's) with aapt into R classes and a
# resource package, puts each AAR's classes on the class path, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-$PWD/target}
aars=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ "$aar" -nt "$dir" ] || continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
done

res_args=()
packages=()
for dir in "$aars"/*/; do
  dir=${dir%/}
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 takes neither <id name=".."/> nor a format on an android: attribute inside a styleable.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garmerio.video
PROPS
