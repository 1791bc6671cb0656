#!/usr/bin/env bash
# The Android part of the build, which Gradle would do: called by Maven (generate-sources) with
# Capacitor's src/main folder. It unpacks the jars and AARs that Maven copied into target/lib onto
# target/classes, links the app's, Capacitor's and the AARs' res/ with Debian's aapt into
# target/atlas.ap_ (assets included), writes the libraries' R classes and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
cap=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools

res=(-S src/main/res -S "$cap/res")
paketler=com.getcapacitor.android
sinif() { unzip -qo "$1" -d "${2:-$t/classes}"; }
for f in $t/lib/*.jar; do sinif "$f"; done
for f in $t/test-lib/*.aar; do
    unzip -p "$f" classes.jar > $t/test-lib/classes.jar
    sinif $t/test-lib/classes.jar $t/test-classes
done
for f in $t/lib/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then sinif "$j"; fi
    done
    paketler+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -d "$d/res" ] || continue
    # aapt1 knows neither <id name=""/> nor API 30+ folders, and its framework (API 29) has no lStar.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$d/res")
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF

aapt package -f -m --auto-add-overlay --extra-packages "$paketler" \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -A "$cap/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/atlas.ap_
# The committed R.java stays the app's only R class.
rm $t/generated-sources/r/com/callerio/atlasacademi/R.java
# androidx.core reads ColorStateListItem_android_lStar on SDK 31+.
find $t/generated-sources/r -name R.java -exec sed -i \
    's|^\(\s*\)public static final int ColorStateListItem_lStar = *\([0-9]*\);|&\n\1public static final int ColorStateListItem_android_lStar = \2;|' {} +

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/atlas.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.callerio.atlasacademi
EOF
