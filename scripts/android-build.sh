#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the aar libraries onto the classpath, runs Debian's aapt
# over the app's and the libraries' resources (R.java and target/resources.ap_) and tells
# Robolectric where the binary resources are.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."

rm -rf "$target/aar-unpacked"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r"

# unpack <aar> <classes folder>: the aar's classes.jar and libs/*.jar go into the classes folder
unpack() {
    local dir="$target/aar-unpacked/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    return 0
}

resources=()
packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.pc_6.video_ringtones_for_incoming_call
EOF
