#!/bin/bash
# Called by Maven at generate-sources (from the project root). Unpacks the AARs that
# maven-dependency-plugin copied to target/aar-files/{main,test}: their classes go to
# target/classes or target/test-classes; then aapt compiles the manifest and the res/ of the
# app and of the AARs into target/resources.ap_ and R.java files (target/generated-sources/r).
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res) PKGS=com.pelvino.android.resources:com.pelvino.android.app:com.pelvino.android.res:com.pelvino.android.commons
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar-files/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ ! -e "$out/.aar-$kind" ]; then
      rm -rf "$d"; unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/MANIFEST.MF'
      done
      touch "$d/.done"
    fi
    [ $kind = main ] || continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
    [ -s "$d/R.txt" ] && PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  done
  touch $out/.aar-$kind
done
# Class path for compiling by hand: javac -proc:none -d DIR -cp "$(cat target/cp.txt)" FILES
echo "$PWD/$T/classes:$(cat $T/cp-deps.txt)" > $T/cp.txt
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" "${ASSETS[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
