#!/usr/bin/env bash
# Makes R.java and the resource apk with Debian's aapt, and unpacks the aars' classes (Maven puts no aar on a classpath).
# Usage: build-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes" "$target/aars/unpacked"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
unpack() {  # aar, destination folder for its classes
    local dir="$target/aars/unpacked/$(basename "$1" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$1" classes.jar)
    (cd "$2" && jar xf "$dir/classes.jar")
}
unpack "$target/aars/support-compat.aar" "$target/classes"
unpack "$target/aars/alipaysdk-android.aar" "$target/classes"
unpack "$target/aars/monitor.aar" "$target/test-classes"
