#!/usr/bin/env bash
# Unpacks each AAR, puts the classes of its classes.jar into the class folder, and builds R for the
# app and for every AAR's package, and the resource APK that Robolectric loads, with Debian's aapt.
# Arguments: the folder the AARs are copied to, the build folder, the class folder.
set -euo pipefail
aars=$1 out=$2 classes=$3
res=() packages=()
mkdir -p "$classes" "$out/generated-sources/r"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    # unzip exits with 11 when nothing matches (an AAR without res, a jar with only META-INF)
    unzip -qq -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
    unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
  fi
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# The app's assets go into the resource APK too: Robolectric reads them from there.
[ -d src/main/assets ] && res+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
