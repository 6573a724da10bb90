#!/bin/sh
# Unpacks target/aars/*.aar: their classes (classes.jar and libs/*.jar) into target/classes, their
# resources compiled by aapt2 into target/aar-res/NAME.zip, and the packages that need an R class
# into target/aar-packages, for the app module's aapt2 link.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-unpacked aar-res
mkdir -p classes aar-res aar-unpacked
: > aar-packages.tmp
for aar in aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # core 1.9's android:lStar is not in the API 29 framework that the link uses: declare it as a
        # plain attribute, so that its styleable index still exists and never has a value.
        if grep -rqs 'name="android:lStar"' "$dir/res"; then
            sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' "$dir"/res/values/values.xml
        fi
        aapt2 compile --dir "$dir/res" -o "aar-res/$name.zip"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> aar-packages.tmp
    fi
done
sort -u aar-packages.tmp | paste -sd: - > aar-packages
rm aar-packages.tmp
