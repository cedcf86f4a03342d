#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: Maven cannot open an AAR, so each one that
# dependency:copy-dependencies put under aars/ is unzipped, its classes go where javac (compile
# scope) or the tests (test scope) see them, and Debian's aapt writes R for the app and for every
# library package, and the resource package that Robolectric reads.
# Arguments: the project's root, aapt's -I (framework-res.apk), the test JVM's ANDROID_DATA.
set -euo pipefail
root=$1 framework=$2 android_data=$3
main=$root/src/main
rm -rf aar gen
# A phone makes the app's data folder when it installs it; ScheduleDatabase copies its file there.
mkdir -p aar gen classes test-classes/com/android/tools "$android_data/data/com.valrolio.fakecall"
res=() pkgs=()
for a in aars/*/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [[ $a == aars/test/* ]]; then out=test-classes; else out=classes; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
    done
    if [ $out = classes ]; then
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J gen -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -A "$main/assets" -I "$framework" -F fakecall.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valrolio.fakecall\n' \
    "$main/AndroidManifest.xml" "$PWD/fakecall.ap_" > test-classes/com/android/tools/test_config.properties
