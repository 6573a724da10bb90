#!/bin/sh
# Links the app's resources with those of the Android libraries (android-libs) against the framework
# given as $1: R classes for the app and the libraries, the resource table, and the test config with
# which Robolectric loads them.
set -e
cd "$(dirname "$0")"
libs=../android-libs/target
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
rm -f target/app-res.zip
aapt2 compile --dir src/main/res -o target/app-res.zip
set --  -I "$1"
for zip in "$libs"/aar-res/*.zip; do set -- "$@" -R "$zip"; done
aapt2 link -o target/resources.ap_ "$@" -R target/app-res.zip \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay --no-version-vectors -A src/main/assets \
    --java target/generated-sources/r --extra-packages "$(cat "$libs/aar-packages")"
here=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$here/target/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=com.soldebex.bbeta2025.app
PROPERTIES
