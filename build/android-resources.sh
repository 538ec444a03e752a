#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs on the class path, merges their classes into one directory, runs Debian's
# aapt over the app's, the stand-ins' and the AARs' resources to make the R classes and the
# resource apk, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
classes=$target/aar-classes
gen=$target/generated-sources/r
rm -rf "$aars" "$classes" "$gen"
mkdir -p "$aars" "$classes" "$gen" "$target/test-classes/com/android/tools"

res_dirs=(-S src/main/res -S stubs/android/res)
packages=com.sollera.mvvm:br.com.sapereaude.maskedEditText
for aar in $(tr ':' '\n' < $target/classpath.txt | grep '\.aar$'); do
  dir=$aars/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows no <id name="x"/> of aapt2
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_dirs+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" "${res_dirs[@]}" \
  --extra-packages "$packages" -F $target/resources.apk
rm -rf "$gen/com/sollera/rxreporealm"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=com.sollera.icitizen
PROPS
