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
        if [ -e "$j" ]; then unzip -qo "$j" -d $out; fi
      done
      touch "$d/.done"
    fi
    [ $kind = main ] || continue
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
  done
  touch $out/.aar-$kind
done
# Class path for compiling by hand: javac -proc:none -d DIR -cp "$(cat target/cp.txt)" FILES
echo "$PWD/$T/classes:$PWD/$T/r-classes:$(cat $T/cp-deps.txt)" > $T/cp.txt
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" "${ASSETS[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
# The R classes, compiled for cp.txt (Maven compiles the R sources itself), when they changed.
R=$(find $T/generated-sources/r -name R.java | sort); SUM=$(cat $R | md5sum)
if [ "$SUM" != "$(cat $T/r-classes/.sum 2>/dev/null)" ]; then
  rm -rf $T/r-classes; javac -nowarn --release 11 -d $T/r-classes $R; echo "$SUM" > $T/r-classes/.sum
fi
