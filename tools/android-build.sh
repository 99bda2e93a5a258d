#!/usr/bin/env bash
# The Android half of the Maven build (pom.xml runs it; see README):
#   main: puts the classes of the runtime AARs into target/classes, has aapt write R (the app's and every library
#         package's) and target/resources.ap_ (with the AARs' assets), writes BuildConfig and lays out target/src-build: src/main/java less the pending list.
#   test: puts the classes of the test-only AARs into target/test-classes.
set -euo pipefail
mode=$1
framework=$2
cd "$(dirname "$0")/.."
t=target
x=$t/aar-x/$mode
rm -rf "$x"
mkdir -p "$x"
if [ "$mode" = test ]; then
  classes=$t/test-classes
else
  classes=$t/classes
fi
mkdir -p "$classes"
res=()
pkgs=()
rm -rf "$t/assets"
mkdir -p "$t/assets"
for aar in "$t"/aar/"$mode"/*.aar; do
  [ -e "$aar" ] || continue
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  for jar in "$d"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 and the API-29 framework know neither API 31+ folders, android:lStar nor <id name=.../>
    rm -rf "$d"/res/*-v3[1-9]
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ "$mode" = test ] && exit 0

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com\.veldafen\.ai$' | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" -A "$t/assets" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

# BuildConfig, as the Android build writes it, with the manifest's version.
code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)
name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
cat > "$t/generated-sources/r/com/veldafen/ai/BuildConfig.java" <<EOF
package com.veldafen.ai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = $code;
  public static final String VERSION_NAME = "$name";
}
EOF

rm -rf "$t/src-build"
cp -r src/main/java "$t/src-build"
sed -e '/^[[:space:]]*#/d' -e '/^[[:space:]]*$/d' -e 's#^src/main/java/##' pending-list.txt | (cd "$t/src-build" && xargs -r -d '\n' rm -f --)
