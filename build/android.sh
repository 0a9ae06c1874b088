#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project folder. Puts the classes of the AARs that
# copy-dependencies left in target/aars on the class paths, links the app's and the AARs' resources
# with aapt into R.java and target/resources.ap_, compiles R, writes the file through which
# Robolectric finds the manifest and the resources, and unshades the synthetic-views plugin.
# Argument: the framework-res.apk to link against.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dest=$t/classes
    [ "$scope" = test ] && dest=$t/test-classes
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        # aapt v1 reads neither <id/> items, nor formats on redeclared android: attrs, nor @id/
        # references to ids that are declared nowhere else.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[ ]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/(<attr name="android:[^"]*")[ ]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
javac -nowarn --release 8 -d "$t/classes" $(find "$t/generated-sources/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=net.cyrito.pandaschool
PROPS
tools=$t/tools
[ -f "$tools/kotlin-android-extensions-unshaded.jar" ] || java -cp "$tools/asm.jar:$tools/asm-commons.jar" \
    build/Unshade.java "$tools/kotlin-android-extensions.jar" "$tools/kotlin-android-extensions-unshaded.jar"
