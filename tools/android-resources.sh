#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar on the class path and builds R.java and the
# packaged resources with aapt. Run by Maven (generate-sources) from the project folder.
set -e
FRAMEWORK_RES="$1"
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes $T/tmp
RES=(-S src/main/res)
PKGS=()
for scope in compile runtime provided test; do
  [ -d $T/aar/$scope ] || continue
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest
    done
    [ $scope = test ] && continue
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${RES[@]}" --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
