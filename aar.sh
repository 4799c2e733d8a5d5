#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that maven-dependency-plugin listed
# on the class paths, and makes R (app and every library) and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
x=$t/aar
gen=$t/generated-sources/r
rm -rf "$x" "$gen"
mkdir -p "$x" "$gen" "$t/classes" "$t/test-classes" "$t/assets"

main=$(tr ':' '\n' < "$t/aars-main.txt")
res=() packages=() n=0
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
  n=$((n + 1)) d=$x/$n
  unzip -qo "$aar" -d "$d"
  dest=$t/test-classes
  grep -qxF "$aar" <<< "$main" && dest=$t/classes
  # The first AAR in class-path order wins, as on a class path.
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qn "$jar" -d "$dest"
  done
  [ "$dest" = "$t/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt v1 reads what aapt2 wrote only after these edits.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -J "$gen" --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=hd.theme.backgrounds.wallpapers
EOF
