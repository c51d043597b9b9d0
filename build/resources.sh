#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test-only ones into
# target/test-classes), then links the app's resources with Debian's aapt into R.java and a
# resources apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes dir; prints the res dir and the package when the AAR has resources
    local aar=$1 out=$2 dir
    dir="$T/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null; fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
    done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        echo "$dir/res $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
}

main_aars=$( (cat "$T/aars-main.txt"; echo) | tr ':' '\n' | sed '/^$/d')
res_args=()
packages=()
while read -r aar; do
    [ -n "$aar" ] || continue
    line=$(unpack "$aar" "$T/classes")
    if [ -n "$line" ]; then
        res_args+=(-S "${line%% *}")
        packages+=("${line##* }")
    fi
done <<< "$main_aars"

(cat "$T/aars-test.txt"; echo) | tr ':' '\n' | sed '/^$/d' | while read -r aar; do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$T/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -A src/main/assets \
    -J "$T/generated-sources/r" -F "$T/resources.apk"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.apk
android_custom_package=com.ralrodor.face.projector
PROPS
