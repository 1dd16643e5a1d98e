#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts no AAR on a class path): their
# classes go into target/classes (the test-only ones, such as androidx.test:monitor, into
# target/test-classes), and aapt builds R
# and the resource apk from their resources and ours. Robolectric reads the result through
# com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aar.sh: needs apt-get install aapt android-framework-res unzip" >&2; exit 1; }
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # aar, classes dir
    local dir=$unpacked/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

res_args=()
packages=(com.wang.avi)
for aar in "$target"/aars/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" >/dev/null
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$fw" -J "$gen" -F "$target/resources.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galdavio.android
PROPS
