#!/bin/bash
# Unpacks the AAR and apklib dependencies, puts their classes on the class path, makes R with Debian's aapt
# and tells Robolectric where the app's resources are. Called by the pom in generate-sources.
set -e
base=$1; target=$2; aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$aar"/*.aar "$aar"/*.apklib; do
  [ -e "$f" ] || continue
  name=$(basename "${f%.*}")
  [ "$name" = library ] && [ "${f##*.}" = apklib ] && name=pulltorefresh
  dir=$aar/$name
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for v in "$dir"/res/values*/*.xml; do [ -f "$v" ] && sed -i 's/<id name=/<item type="id" name=/g' "$v"; done
  fi
  case $name in support-*|runtime|viewmodel) continue;; esac
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
