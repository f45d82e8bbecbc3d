#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar and target/aar-test, puts their classes on the
# class paths, and has Debian's aapt make R for the app and each AAR package, and the resource apk
# that Robolectric reads (found through com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
# R ids are inlined into compiled classes: stale classes would look up old ids.
rm -rf "$t/classes" "$t/test-classes" "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res=()
packages=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  out="$t/classes"
  case "$aar" in "$t"/aar-test/*) out="$t/test-classes" ;; esac
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Rewrites of newer syntax that API 29's aapt rejects.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=pf.isi.TiareFM
END
