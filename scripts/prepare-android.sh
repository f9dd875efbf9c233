#!/usr/bin/env bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources):
# unpacks each AAR's classes into target/classes, makes R classes and the resource package with
# Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f "$framework" ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
    sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
    export DEBIAN_FRONTEND=noninteractive
    $sudo apt-get install -y "${need[@]}" >/dev/null 2>&1 \
        || { $sudo apt-get update >/dev/null && $sudo apt-get install -y "${need[@]}" >/dev/null; }
fi

aars="$target/aar"
unpacked="$target/aar-unpacked"
gen="$target/generated-sources/aapt"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt 1 does not read three aapt2-only forms: rewrite them in the unpacked copy.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|(<attr) format="[^"]*" (name="android:[^"]*")|\1 \2|g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done

# The manifest as the tests' host app merges it: its application id, the package the tests run
# as, fills the placeholder and its host setting points the SDK at the stand-in server's domain, "test".
merged="$target/merged/AndroidManifest.xml"
mkdir -p "$(dirname "$merged")"
sed -e 's/\${applicationId}/com.synevik.library/g' \
    -e '/android:name="com.synevik.sdk.HOST"/{n;s/android:value="[^"]*"/android:value="test"/}' \
    "$root/src/main/AndroidManifest.xml" > "$merged"

# The example host app (README) brings its own manifest, as a host app does: the SDK's permissions
# and the children of its <application> are merged into it, its package filling the SDK's
# placeholder; the host's own host setting replaces the SDK's.
custom=com.synevik.library
if [ -n "${SYNEVIK_HOST_MANIFEST:-}" ]; then
    app_id=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SYNEVIK_HOST_MANIFEST" | head -1)
    sed -e "s/\${applicationId}/$app_id/g" "$root/src/main/AndroidManifest.xml" > "$merged.lib"
    grep '<uses-permission' "$merged.lib" > "$merged.perms"
    sed -n '/<application>/,/<\/application>/p' "$merged.lib" | sed '1d;$d' \
        | sed "/<!-- The SDK's host setting/,/\/>/d" > "$merged.app"
    awk -v perms="$merged.perms" -v app="$merged.app" '
        /<application/ { while ((getline l < perms) > 0) print l; print; while ((getline l < app) > 0) print l; next }
        { print }' "$SYNEVIK_HOST_MANIFEST" > "$merged"
    packages+=(com.synevik.library)
    custom=$app_id
fi

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$merged" -I "$framework" \
    -S "$root/src/main/res" "${res_args[@]}" ${assets[@]+"${assets[@]}"} \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$target" && pwd)/merged/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=$custom
PROPS
