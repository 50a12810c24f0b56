#!/usr/bin/env bash
# Android resource step of the Maven build (bound to generate-sources by exec-maven-plugin).
#
# Input (written earlier in the same build by maven-dependency-plugin:copy-dependencies):
#   $OUT/aar/main/*.aar   compile/runtime-scope AARs (cordova framework, appcompat, webkit + transitive)
#   $OUT/aar/test/*.aar   test-only AARs brought by Robolectric (androidx.test:monitor, espresso-idling-resource)
# Output:
#   $OUT/classes/                         classes.jar (+ libs/*.jar) of every main AAR, unzipped (javac + tests see them)
#   $OUT/test-aar-classes/                classes of the test-only AARs (surefire additionalClasspathElement)
#   $OUT/resources.ap_                    aapt v1 resource APK: manifest + resources.arsc + res/ + assets/ (Robolectric)
#   $OUT/generated-sources/aar-r/         R.java for every AAR package (NOT for the app package: R.java is committed)
#
# Usage: android-res.sh <project basedir> <project build directory>
set -euo pipefail

BASE=${1:?usage: android-res.sh BASEDIR BUILDDIR}
OUT=${2:?usage: android-res.sh BASEDIR BUILDDIR}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "android-res.sh: $tool not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

# Unzip a jar's classes into a directory, leaving out the library's META-INF.
unjar() {
    local meta
    meta=$(unzip -Z1 "$1" | grep -c '^META-INF/' || true)
    if [ "$meta" -gt 0 ]; then unzip -q -o "$1" -x 'META-INF/*' -d "$2"; else unzip -q -o "$1" -d "$2"; fi
}

manifest_package() { grep -oE '(^|[[:space:]])package="[^"]+"' "$1" | head -n 1 | sed -E 's/.*package="([^"]+)"/\1/'; }

EXPLODED=$OUT/aar/exploded
TEST_CLASSES_DIR=$OUT/test-aar-classes
RAW_GEN=$OUT/aapt/gen
GEN=$OUT/generated-sources/aar-r
rm -rf "$EXPLODED" "$TEST_CLASSES_DIR" "$RAW_GEN" "$GEN"
mkdir -p "$EXPLODED" "$TEST_CLASSES_DIR" "$RAW_GEN" "$GEN" "$OUT/classes"

APP_PACKAGE=$(manifest_package "$MANIFEST")
res_args=(-S "$APP_RES")          # first -S wins in aapt v1: app resources override library ones
extra_packages=()

shopt -s nullglob
for aar in "$OUT"/aar/main/*.aar; do
    dir=$EXPLODED/main/$(basename "$aar" .aar); mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Classes: straight into target/classes, so they are on javac's and surefire's class path.
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$OUT/classes"
    for jar in "$dir"/libs/*.jar; do unjar "$jar" "$OUT/classes"; done
    # R class for the library's package (like AGP's per-library R).
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra_packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects the <id name="..."/> shorthand written by newer AGP versions.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

for aar in "$OUT"/aar/test/*.aar; do
    dir=$EXPLODED/test/$(basename "$aar" .aar); mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$TEST_CLASSES_DIR"
    for jar in "$dir"/libs/*.jar; do unjar "$jar" "$TEST_CLASSES_DIR"; done
done

python3 "$BASE/scripts/public-ids.py" "$BASE"

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")
pkg_arg=()
[ ${#extra_packages[@]} -gt 0 ] && pkg_arg=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")")

aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    "${res_args[@]}" \
    "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" \
    "${pkg_arg[@]}" \
    -J "$RAW_GEN" \
    -F "$OUT/resources.ap_"

# Keep only the AAR packages' R classes; the app's R.java is the committed one.
cp -R "$RAW_GEN"/. "$GEN"/
rm -f "$GEN/${APP_PACKAGE//.//}/R.java"
find "$GEN" -type d -empty -delete
echo "android-res.sh: $(ls "$OUT"/aar/main/*.aar | wc -l) AARs, R for ${#extra_packages[@]} packages, $OUT/resources.ap_"
