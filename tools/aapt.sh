#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that dependency:copy-dependencies left in
# target/aars, moves their classes.jar into target/classes, and compiles src/main/res and assets
# with the AARs' resources (Debian's aapt against framework-res.apk) into target/resources.ap_ and
# the R classes of the app and of every AAR. Robolectric loads that package through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
aars=target/aars
gen=target/generated-sources/r
mkdir -p target/classes/com/android/tools "$gen"

sources=()
packages=co.galdafen.hue:co.galdafen.inapppayment
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        # this aapt reads <item type="id"> but not the newer <id> tag
        { grep -rl '<id name' "$dir" --include='*.xml' || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d target/classes
        fi
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    packages=$packages:$package
    # the support library's resources are androidx.core's under the same names: its R reads those
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && [[ $package != android.support* ]]; then
        sources+=(-S "$dir/res")
    fi
done

aapt package -f --auto-add-overlay -m -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${sources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F target/resources.ap_

cat > target/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=co.galdafen.galdafen
EOF
