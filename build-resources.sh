#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that target/aars holds, puts their classes
# in target/classes and links the app's and their resources with aapt into target/resources.ap_,
# generating the libraries' R classes. The app's own R classes are the ones under src/main/java.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res_args=()
packages=()
for file in aars/*.aar; do
    dir="aar/$(basename "$file" .aar)"
    unzip -q -o "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 reads no <id name="x"/>.
        find "$dir/res" -name 'values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.fragment's R is the one under src/main/java.
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.fragment ]; then
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res_args[@]}" \
    -I android-all-aapt.jar -J generated-sources/r --extra-packages "$extra" -F resources.ap_
rm generated-sources/r/com/lanvovia/R.java
