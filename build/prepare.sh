#!/usr/bin/env bash
# Generate-sources step of the Maven build (see ../shared/android-build.md):
# unzips every AAR that Maven copied to target/aar, puts its classes on the class path,
# runs Debian's aapt once over the app's and the AARs' resources (R classes into target/r,
# resources into target/resources.ap_), and builds the packer stand-in in stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/r"
mkdir -p "$T/aar-x" "$T/r" "$T/classes" "$T/test-classes" "$T/jni" "$T/android-data"
res=()
pkgs=()
for aar in $(find "$T/aar" -name '*.aar' 2>/dev/null | sort); do
    name=$(basename "$aar" .aar)
    scope=$(basename "$(dirname "$aar")")
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects the short <id name="x"/> form.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
app=()
[ -d src/main/res ] && app=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# The SDK's resources are reached as com.norravia.sdkcall.R.
pkgs+=(com.norravia.sdkcall)
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app[@]}" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" -F "$T/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
gcc -shared -fPIC -O1 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    stubs/native/packer.c -o "$T/jni/libbEszJAqD.so"
