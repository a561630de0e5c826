#!/usr/bin/env bash
# Run by Maven in generate-sources. Does on the JVM build what the Android Gradle plugin would do:
# 1. unpacks each AAR's classes.jar into target/classes (test-only AARs into target/test-aar-classes);
# 2. copies src/main/java to target/filtered-src, less the given R.java and what build-excludes.txt lists;
# 3. makes R.java (the app's and each AAR's package) and target/resources.ap_ with Debian's aapt;
# 4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
app=src/main/java/com/example/streamingapp

unpack() { # $1 folder of AARs, $2 destination of their classes
  local stamp="$2/.aars-$(basename "$1")"
  [ -f "$stamp" ] && [ -z "$(find "$1" -newer "$stamp" -name '*.aar')" ] && return 0
  mkdir -p "$2" "$t/aar-tmp"
  for aar in "$1"/*.aar; do
    if unzip -p "$aar" classes.jar > "$t/aar-tmp/classes.jar" 2>/dev/null && [ -s "$t/aar-tmp/classes.jar" ]; then
      unzip -qo "$t/aar-tmp/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    fi
  done
  touch "$stamp"
}
unpack "$t/aars/main" "$t/classes"
for aar in "$t"/aars/main/*.aar; do rm -f "$t/aars/test/$(basename "$aar")"; done
unpack "$t/aars/test" "$t/test-aar-classes"

# Sources that compile: all of src/main/java but the entries of build-excludes.txt (text after # is the reason).
rm -rf "$t/filtered-src"; mkdir -p "$t/filtered-src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's|^|./com/example/streamingapp/|' build-excludes.txt > "$t/excludes.list"
echo ./com/example/streamingapp/R.java >> "$t/excludes.list"
tar -C src/main/java -cf - --anchored --exclude-from="$t/excludes.list" . | tar -C "$t/filtered-src" -xf -

# Library resources: each AAR's res/, made readable for aapt 1 (platform 29).
res_args=(); packages=()
rm -rf "$t/aar-res"; mkdir -p "$t/aar-res"
for aar in "$t"/aars/main/*.aar; do
  [ -n "$(unzip -Z1 "$aar" 2>/dev/null | grep '^res/.*[^/]$' || true)" ] || continue
  name=$(basename "$aar" .aar); dir="$t/aar-res/$name"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # Attributes and tags newer than platform 29 that aapt 1 can't read.
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  find "$dir/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' {} +
  res_args+=(-S "$dir/res"); packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$t/filtered-src"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" -J "$t/filtered-src" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.example.streamingapp
P
