#!/usr/bin/env bash
# Android build step for Maven (called by maven-antrun-plugin in generate-sources).
# Maven copies the AAR libraries to target/aar/main (app) and target/aar/test (tests only); this script
# unpacks them, puts their classes into target/classes (or target/test-classes), and runs aapt over the
# app's and the libraries' resources: R classes for every package into target/generated-sources/r and
# the resource table target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
out=target
rm -rf "$out/aar/unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar/unpacked" "$out/generated-sources/r" "$out/classes" "$out/test-classes"
res_dirs=()
packages=()
for scope in main test; do
    classes=$out/classes
    [ "$scope" = test ] && classes=$out/test-classes
    for aar in "$out/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        # target/aar/test holds every AAR of the test class path: the app's ones are done already
        if [ "$scope" = test ] && [ -e "$out/aar/main/$(basename "$aar")" ]; then continue; fi
        dir=$out/aar/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
        if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_dirs[@]}" --extra-packages "$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd :)" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
