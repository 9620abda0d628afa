#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/aar-classes
# and target/classes (so they are on the compile and test class paths), and links the app's and the libraries'
# resources with Debian's aapt2 into target/app.apk and R.java under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${T:-target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/aar-classes" "$t/res-compiled" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aar-classes" "$t/res-compiled" "$t/generated-sources/r" "$t/classes"
libs=()
packages=()
for aar in "$t"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aars/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/aar-classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/res-compiled/$name.zip"
        libs+=(-R "$t/res-compiled/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
cp -r "$t/aar-classes/." "$t/classes/"
aapt2 compile --dir src/main/res -o "$t/res-compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$t/app.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
    "${libs[@]}" -R "$t/res-compiled/app.zip" --auto-add-overlay \
    --java "$t/generated-sources/r" ${extra:+--extra-packages "$extra"}
